/*
 * Produces the text and icon data for a shared-line manager's phone display. generateTextVal
 * builds a caller line only while watch is on and a call status is set. It turns fixed caller
 * names into labels from the supplied dictionary, with English fallbacks, and cuts the result to
 * 30 characters. generateIconData takes four fixed icon strings, choosing the second by the DND
 * flag, and interleaves them row by row.
 */
package com.cisco.ma.service;

import java.util.Hashtable;

public final class SharedLinePhoneDisplayBuilder extends PhoneDisplayBuilder 
{
  

  
  public String generateTextVal(Hashtable externalDict)
  {
    String 	out = "";
    
    // With watch off or status 0 the text stays empty. Status 1 adds a call-from prefix; any other
    // non-zero status shows only the name.
    if (watchOn && (currentCallStatus != 0)) {
      if (currentCallStatus == 1) {
        String tmp; 
        try
        {
        	 // The fallback label is used only when the lookup throws, for example on a null
        	 // dictionary.
        	 tmp = (String)externalDict.get("lblCallFrom");
        }catch (Exception ex) {
        	tmp = "Call From";
        	MAServiceImpl.trace.errorTrace("PhoneDisplayBuilder.getTextVal(): Unable to retrieve dictionary value: " + ex.getMessage());
        }

        out = out + tmp +"- ";
      }
    
      // The caller names Conference, Private and Unknown Number are replaced by dictionary labels
      // when those are non-null, non-empty and not the text "null"; any other caller name is shown
      // as is.
      if( dInfo.callerName.equals("Conference") ) {
        try {
		       String specialConference;
			   specialConference = (String)externalDict.get("lblConference");
        if ((specialConference != null) && !specialConference.equals("") && !specialConference.equals("null"))
             {
    	    out = out + specialConference;
    }
    else
	  {
	    out = out + "Conference";
	  }
	  } catch (Exception ex) {
			  out = out + "Conference";
        	MAServiceImpl.trace.errorTrace("PhoneDisplayBuilder.getTextVal(): Unable to retrieve dictionary value: " + ex.getMessage());
	  }
      }
      else {
	  String callerNameString;
	  if( dInfo.callerName.equals("Private") ) {
	      try {
		  callerNameString = (String)externalDict.get("lblPrivate");
		  if ((callerNameString == null) || callerNameString.equals("") || callerNameString.equals("null"))
		      {
		    callerNameString = "Private";
		}
	      } catch (Exception exprivate) {
		  callerNameString="Private";
	      }
	  }
	  else if(dInfo.callerName.equals("Unknown Number")) {
	      try {
		  callerNameString = (String)externalDict.get("lblUnknownNumber");
		  if ((callerNameString == null) || callerNameString.equals("") || callerNameString.equals("null"))
		      {
		    callerNameString = "Unknown Number";
		}
	      } 
	      catch (Exception exunknownnumber) {
		  callerNameString = "Unknown Number";
	      }
	  }
	  else {
	      callerNameString = dInfo.callerName;
	  }
	  out = out + callerNameString;
      }
    }
  
    // Longer text is cut to its first 30 characters.
    if (out.length() > 30) {
      out = out.substring(0, 30);
    }
  
    return out;

  }

  
  public String generateIconData() 
  {
  	String dataout = "";
  	// Slots 0, 2 and 3 get the same fixed string; only slot 1 depends on dndOn.
  	String [] icon = new String[4];  	
  	int currentIconIndex = 0;
  	
 
    icon[currentIconIndex] = "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
    currentIconIndex++;
    
    if(dndOn)
    {
    	icon[currentIconIndex] = "00FD7F00D007D00774C0431F1CF0DF370DACFE7107AC7FD003EBFFC003FBEFC003FFEBC0C3FFAAC3F7BFAADEFDFFFF7FFCC10334F401001DD007D00700FD7F00";
    }
    else
    {
      	icon[currentIconIndex] = "000000000000000000C0030000F00F0000AC3A0000AC3A0000ABEA0000ABEA0000ABEA00C0AAAA03B0AAAA0EF0FFFF0F00C00300000000000000000000000000";
    }
	currentIconIndex++;
    
    icon[currentIconIndex] = "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
    currentIconIndex++;
    
    icon[currentIconIndex] = "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
    
    
    // Interleave the four icons row by row, padding between icons
    for(int i = 0; i < ICON_ROWS; i++)
    {
      for(int j=0; j < NUM_ICONS; j++)
      {
      	// Row i takes characters i*8 to i*8+7 of each icon; for i=1, j=0 that is characters 8 to
      	// 15 of icon[0]. The "00" pad follows icons 0 to 2 but not icon 3, so with four icons each
      	// row adds 4*8+3*2 = 38 characters.
      	for(int k=0; k < 8; k++)
        {
       		dataout = dataout + icon[j].charAt(i*8+k);
        }
        if(j < 3) dataout = dataout + "00";
      }
    }
  	return dataout;
  }
      
  
  
}
