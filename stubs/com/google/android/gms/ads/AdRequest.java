// Stand-in for the ads SDK's AdRequest, which no registry here serves.
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {

	public boolean isTestDevice(Context contexto) {
		// Always false, whereas the SDK checks whether this device was added as a test device.
		return false;
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
