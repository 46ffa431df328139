/*
 * Builds the proxy-line phone display contents: a text line of at most 30 characters and a strip
 * of four status icons. The text depends on the watch flag, the current call status, the caller
 * name and the CTI provider's filtering-down state. Labels come from a caller-supplied dictionary,
 * with English text used when a lookup fails. The icon strip picks one of two hex images for each
 * of four flags and interleaves them row by row into a single hex string.
 */
package com.cisco.ma.service;

import java.util.Hashtable;

public final class ProxyLinePhoneDisplayBuilder extends PhoneDisplayBuilder {
	
	
	/**
	 * The filtering-down state is read from the CTI provider on every call and, when set, replaces
	 * the watch heading in both branches.
	 */
	public String generateTextVal(Hashtable externalDict)
	{
		String out = "";
		
		boolean filteringDownStatus = MAServiceImpl.getCTIProvider().getFilteringDown();
		
		if (this.watchOn) {
			// Status 0 shows the watch heading. Status 1 prefixes the call-from label and then
			// falls through into default. Any other status shows only the caller name.
			switch (this.currentCallStatus) {
			case 0:
				if (filteringDownStatus) {
					// The English fallback is used when the lookup throws, for example on a
					// null dictionary or a non-String value, or when the label is missing.
					try{
						out = (String) externalDict.get("lblFilteringDown");
						if (out == null)
							out = "Assistant Watch- On";
					}
					catch(Exception ex){
						out = "Assistant Watch- On";
						MAServiceImpl.trace.errorTrace("PhoneDisplayBuilder.getTextVal(): Unable to retrieve dictionary value: " + ex.getMessage());
					}
				}
				else {
					try{
						out = (String) externalDict.get("asstWatchHeading") + "- " + (String) externalDict.get("lblOn");
					}					
					catch(Exception ex){
						out = "Assistant Watch- On";
						MAServiceImpl.trace.errorTrace("PhoneDisplayBuilder.getTextVal(): Unable to retrieve dictionary value: " + ex.getMessage());
					}
				}					
				break;
			case 1:
				String alert;
				try{ 
					alert = (String) externalDict.get("lblCallFrom");
				}
				catch(Exception ex){
					alert = "Call From";
					MAServiceImpl.trace.errorTrace("PhoneDisplayBuilder.getTextVal(): Unable to retrieve dictionary value: " + ex.getMessage());
				}
				out += alert + "- ";				
			// Reached from case 1 as well, so with status 1 the caller name is appended to the
			// "Call From- " prefix.
			default:				
				// "Conference", "Private" and "Unknown Number" are replaced by localized labels. A
				// label is used only if it is non-null, non-empty and not the literal text "null";
				// any other caller name is shown as is.
				if (this.dInfo.callerName.equals("Conference")) {
					try {
						String conference = (String) externalDict.get("lblConference");						
						if ((conference != null) && !conference.equals("") && !conference.equals("null"))
							out += conference;
						else		
							out += "Conference";						
					}
					catch(Exception ex) {
						out += "Conference";
						MAServiceImpl.trace.errorTrace("PhoneDisplayBuilder.getTextVal(): Unable to retrieve dictionary value: " + ex.getMessage());
					}
				} else {

					String callerNameString;
					if (this.dInfo.callerName.equals("Private")) {
						try {
							callerNameString = (String) externalDict.get("lblPrivate");
							if ((callerNameString == null) || callerNameString.equals("") || callerNameString.equals("null"))
								callerNameString = "Private";

						}
						catch(Exception exprivate) {							
							callerNameString = "Private";
						}
					} else if (this.dInfo.callerName.equals("Unknown Number")) {
						try {
							callerNameString = (String) externalDict.get("lblUnknownNumber");
							if ((callerNameString == null) || callerNameString.equals("") || callerNameString.equals("null"))
								callerNameString = "Unknown Number";
						}
						catch(Exception exunknownnumber) {							
							callerNameString = "Unknown Number";
						}
					} else {						
						callerNameString = this.dInfo.callerName;
					}				
					out += callerNameString;					
				}
				break;
			}
		} else {
			if (filteringDownStatus) {
				try{
					out = (String) externalDict.get("lblFilteringDown");
					if (out == null)
						out = "Assistant Watch- Off";
				}
				catch(Exception ex){
					out = "Assistant Watch- Off";
					MAServiceImpl.trace.errorTrace("PhoneDisplayBuilder.getTextVal(): Unable to retrieve dictionary value: " + ex.getMessage());
				}
			} else{
				try{
					out = (String) externalDict.get("asstWatchHeading") + "- " + (String) externalDict.get("lblOff");
				}
				catch(Exception ex){
					out = "Assistant Watch- Off";
					MAServiceImpl.trace.errorTrace("PhoneDisplayBuilder.getTextVal(): Unable to retrieve dictionary value: " + ex.getMessage());
				}
			}
		}
		
		// Longer text is cut to its first 30 characters.
		if (out.length() > 30) {
			// For example, "Call From- " is 11 characters, so a 25-character caller name gives 36
			// characters, cut here to 30.
			out = out.substring(0,30);
		}
		
		return out;
	}

	/**
	 * Icon order is fixed: assistant availability, filter, do-not-disturb, then SAC, each choosing
	 * between two images by its flag.
	 */
	public String generateIconData()
	{
		String dataout = "";
		String icon[] = new String[4];
		int currentIconIndex = 0;
		
		if (this.asstAvail) {
			icon[currentIconIndex] = "000000000000000000FC3F00005FF5000057D500C057D503C06FD50300F7D600005C350000F00F00005C35000057D500C0555503C0555503C055550300000000"; 
		}
		else {
			icon[currentIconIndex] = "00FD7F00D007D00774F04F1F1C5CF5370D57F9710757FED00397EFC003E7DBC003FC36C003FD0FC0476F35D0DD5BD570FC565537F455551FD057D50700FD7F00"; 
		}		
		currentIconIndex++;		

		if (this.filterOn) {
			icon[currentIconIndex] = "0000000000F41F00402FF801D0328C07B0FFFF0E3433CC1CECFFFF3B0C33CC300C33CC30ECFFFF3B3433CC1CB0FFFF0ED0328C07402FF80100F41F0000000000";
		}
		else {
			icon[currentIconIndex] = "0000000000F41F00402FF801D0028007B000000E3400001C2C0000380C0000300C0000302C0000383400001CB000000ED0028007402FF80100F41F0000000000";
		}				
		currentIconIndex++;		

		if (this.dndOn) {
			icon[currentIconIndex] = "00FD7F00D007D00774C0431F1CF0DF370DACFE7107AC7FD003EBFFC003FBEFC003FFEBC0C3FFAAC3F7BFAADEFDFFFF7FFCC10334F401001DD007D00700FD7F00";
		}
		else {
			icon[currentIconIndex] = "000000000000000000C0030000F00F0000AC3A0000AC3A0000ABEA0000ABEA0000ABEA00C0AAAA03B0AAAA0EF0FFFF0F00C00300000000000000000000000000";
		}
		currentIconIndex++;		

		if (this.sacOn) {
			icon[currentIconIndex] = "000000000000030070000300D001030040070300001D03000074030000D0030000740300001D03004C07D37FDC0133CF7C00C335FC03C3350000C33F00000000";
		}
		else {
			icon[currentIconIndex] = "000000000000000070000000D001000040070000001D000000740C0000D00D0000400F0000F00F000000D07F000030CF0000C0350000C0350000C03F00000000";
		}

		// Interleave the four icons row by row, with padding between them
		for (int i = 0; i < ICON_ROWS; i++) {
			// For row i, each icon contributes the 8 hex characters at offset i*8; "00" is placed
			// after the first three icons but not after the last. This gives 4×8+3×2 = 38 hex
			// characters per row.
			for (int j = 0; j < NUM_ICONS; j++) {
				for (int k = 0; k < 8; k++) {
					dataout += icon[j].charAt((i*8+k)); 
				}
				if (j < 3)
					dataout += "00";
			}
		}		
		return dataout;
	}
}
