// Stand-in for Google's AdWords conversion-tracking SDK (not rebuilt): each report is printed and
// kept as "conversionId, label, value, repeatable" so that a test can read it.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdWordsConversionReporter {
	private static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());

	public static void reportWithConversionId(Context context, String conversionId, String label, String value,
			boolean isRepeatable) {
		// Nothing is sent, while the real reporter sends the conversion to Google.
		String report = conversionId + ", " + label + ", " + value + ", " + isRepeatable;
		reports.add(report);
		System.out.println("adwords <- " + report);
	}

	/** Returns the reports since the last take, and forgets them. */
	public static List<String> take() {
		synchronized (reports) {
			List<String> taken = new ArrayList<String>(reports);
			reports.clear();
			return taken;
		}
	}
}
