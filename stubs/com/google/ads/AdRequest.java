// Stand-in for the old ad SDK's AdRequest (not served by any registry): an empty request.
package com.google.ads;

public class AdRequest {
}
