// Stand-in for Google Play services maps: map UI settings (nothing to set, nothing drawn).
package com.google.android.gms.maps;

public final class UiSettings {
}
