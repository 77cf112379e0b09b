// Stand-in for the Facebook Audience Network SDK: no ad network here.
package com.facebook.ads;

public class AdView {
}
