// Stand-in for the Facebook Audience Network's ad type. The stand-in serves no ad.
package com.facebook.ads;

public interface Ad {
}
