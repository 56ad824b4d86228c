/*
 * Derives a device identifier by reading ANDROID_ID, substituting the telephony device ID for one
 * specific ANDROID_ID value, and returning the SHA-1 digest as 40 lowercase hex characters.
 * getODIN1 returns null if reading or hashing fails. SHA1 and convertToHex are its only helpers.
 */
package torvozo.android.sdk;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;

public class ODIN
{
    private static final String TAG                 = "ODIN";
    private static final String SHA1_ALGORITHM      = "SHA-1";
    private static final String CHAR_SET            = "iso-8859-1";

    /*  Start of Public Interface */    	    
	     
    public static String getODIN1(Context ctx)
	{
	    String id;
	    try
	    {
		    // Any exception here, including one from the telephony lookup, makes the whole method
		    // return null.
		    id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID); // Using Android_ID
					    
		    // Fall back to the telephony device ID for this ANDROID_ID value
		    if ("9774d56d682e549c".equals(id))
		    {
		        TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);  //GSM:IMEI, CDMA:ESN, MEID, or IRIDIUM:IMEI, IMSI
		        id = tm.getDeviceId();
		    }
	    }
		catch (Exception ex)
		{   
		    Log.i(TAG, "Error generating ODIN-1: ", ex);
            return null;
		}
		// A null id makes getBytes throw inside SHA1, which is caught there, so the result is
		// null.
		id = SHA1(id);
		return id;
	}	
	
    /*  End of Public Interface */
    
    
    /* Start of Private Interface */
    
    private static String convertToHex(byte[] data) 
    { 
        StringBuffer buf = new StringBuffer(); 
        for (int i = 0; i < data.length; i++) 
        { 
            // Each byte yields two characters, high nibble first; two_halfs runs the loop exactly
            // twice, so byte 0xAF gives "af".
            int halfbyte = (data[i] >>> 4) & 0x0F; 
            int two_halfs = 0; 
            do 
            { 
                if ((0 <= halfbyte) && (halfbyte <= 9))
                {
                    buf.append((char) ('0' + halfbyte));
                }
                else
                {
                    buf.append((char) ('a' + (halfbyte - 10))); 
                }
            
                halfbyte = data[i] & 0x0F;
            } 
            while(two_halfs++ < 1); 
        } 
        return buf.toString(); 
    }
    
    private static String SHA1(String s) 
    { 
        try 
        { 
            MessageDigest digest = MessageDigest.getInstance(SHA1_ALGORITHM); 
            // ISO-8859-1 encodes each character as one byte, which is why s.length() is used as
            // the byte count.
            digest.update(s.getBytes(CHAR_SET),0,s.length()); 
            byte[] sha1hash = digest.digest(); 
            return convertToHex(sha1hash); 
        }
        catch (Exception ex)
        {
            Log.i(TAG, "Error generating generating SHA-1: ", ex);
            return null;
        }
    }

    /* End of Private Interface */	

}
