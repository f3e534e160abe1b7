/*
 * Converts a string to printer bytes for a numeric code page. Each constant names a code page
 * number, and getBytes switches on it. A case either hands the string to a dedicated encoder class
 * or asks the JDK for a named charset. Any number without a case gets an East Asian charset chosen
 * from the default locale's language, or else the platform default. A charset the JVM does not
 * provide surfaces as UnsupportedEncodingException from the call.
 */
package com.bixolon.jpos.services.util.charset;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

public final class  CodePageManager {

    /**
     * These eight numbers are encoded through classes in this package instead of a JDK charset.
     * They share no values with the DOS and Windows numbers below.
     */
    public static final int CP_KATAKANA = 1;
    public static final int CP_THAI42   = 23;
    public static final int CP_FARSI    = 27;
    public static final int CP_THAI14   = 31;
    public static final int CP_THAI11   = 34;
    public static final int CP_THAI18   = 35;
    public static final int CP_THAI16   = 39;
    public static final int CP_KHMER_CAMBODIA   = 42;

    /**
     * These double-byte code pages map to the JDK charsets EUC_CN, SHIFT_JIS, BIG5 and EUC_KR in
     * the switch.
     */
    public static final int CP_950_BIG5         = 950;
    public static final int CP_932_SHIFT_JIS    = 932;
    public static final int CP_936_GB2312       = 936; 
    public static final int CP_949_EUC_KR       = 949;

    /**
     * Most of these single-byte pages map to a Cp or windows- charset name; 864 and 928 use
     * encoder classes instead.
     */
    public static final int CP_437_USA                  = 437;
    public static final int CP_850_MULTILINGUAL         = 850;
    public static final int CP_852_LATIN2               = 852;
    public static final int CP_860_PORTUGUESE           = 860;
    public static final int CP_863_CANADIAN_FRENCH      = 863;
    public static final int CP_865_NORDIC               = 865;
    public static final int CP_866_CYRILLIC2            = 866;
    public static final int CP_862_HEBREW_DOS_CODE      = 862;
    public static final int CP_1252_LATIN1              = 1252;
    public static final int CP_858_EURO                 = 858;
    public static final int CP_864_ARABIC               = 864;
    public static final int CP_1253_GREEK               = 1253;
    public static final int CP_1254_TURKISH             = 1254;
    public static final int CP_1257_BALTIC              = 1257;
    public static final int CP_1251_CYRILLIC            = 1251;
    public static final int CP_737_GREEK                = 737;
    public static final int CP_775_BALTIC               = 775;
    public static final int CP_1255_HEBREW_NEW_CODE     = 1255;
    public static final int CP_855_CYRILLIC             = 855;
    public static final int CP_857_TURKISH              = 857;
    public static final int CP_928_GREEK                = 928;
    public static final int CP_1256_ARABIC              = 1256;
    public static final int CP_1258_VIETNAM             = 1258;
    public static final int CP_1250_CZECH               = 1250;
    
    /**
     * No case in getBytes handles 255, so this value takes the locale-based default branch.
     */
    public static final int USER_CODE_PAGE = 255; 

	// unknown code pages fall back to an encoding chosen from the default locale
	public static byte[] getBytes(String str, int codePage) throws UnsupportedEncodingException{

		byte[] data = null;

	    // The switch is the only lookup. A new code page needs both a constant and a case,
	    // otherwise its number silently falls through to the locale branch.
	    switch (codePage)
	    {
	        case CP_KATAKANA:
	            // Each custom encoder case builds a new encoder object on every call.
	            data = new Katakana().encode(str).array();
	            break;

	        case CP_THAI42:
	            data = new Thai42().encode(str).array();
	            break;

	        case CP_FARSI:
	            data = new Farsi().encode(str).array();
	            break;

	        case CP_THAI14:
	            data = new Thai14().encode(str).array();
	            break;

	        case CP_THAI11:
	            data = new Thai11().encode(str).array();
	            break;

	        case CP_THAI18:
	            data = new Thai18().encode(str).array();
	            break;

	        case CP_THAI16:
	            data = new Thai16().encode(str).array();
	            break;
	        
	        case CP_KHMER_CAMBODIA:
	            data = new KhmerCambodia().encode(str).array();
	            break;

	        case CP_437_USA:
	            // Named charsets are passed to String.getBytes, which throws
	            // UnsupportedEncodingException when the running JVM lacks that charset.
	            data = str.getBytes("Cp437");
	            break;

	        case CP_850_MULTILINGUAL:
	            data = str.getBytes("Cp850");
	            break;

	        case CP_852_LATIN2:
	            data = str.getBytes("Cp852");
	            break;

	        case CP_860_PORTUGUESE:
	            data = str.getBytes("Cp860");
	            break;

	        case CP_863_CANADIAN_FRENCH:
	            data = str.getBytes("Cp863");
	            break;

	        case CP_865_NORDIC:
	            data = str.getBytes("Cp865");
	            break;

	        case CP_866_CYRILLIC2:
	            data = str.getBytes("Cp866");
	            break;

	        case CP_858_EURO:
	            data = str.getBytes("Cp858");
	            break;

	        case CP_862_HEBREW_DOS_CODE:
	            data = str.getBytes("Cp862");
	            break;

	        case CP_864_ARABIC:
	            // Arabic 864 goes through an encoder class, while the neighbouring DOS pages use
	            // JDK charsets.
	            data = new Cp864().encode(str).array();
	            break;

	        case CP_1253_GREEK:
	            data = str.getBytes("windows-1253");
	            break;

	        case CP_1254_TURKISH:
	            data = str.getBytes("windows-1254");
	            break;

	        case CP_1257_BALTIC:
	            data = str.getBytes("windows-1257");
	            break;

	        case CP_1251_CYRILLIC:
	            data = str.getBytes("windows-1251");
	            break;

	        case CP_737_GREEK:
	            data = str.getBytes("Cp737");
	            break;

	        case CP_775_BALTIC:
	            data = str.getBytes("Cp775");
	            break;

	        case CP_855_CYRILLIC:
	            data = str.getBytes("Cp855");
	            break;

	        case CP_857_TURKISH:
	            data = str.getBytes("Cp857");
	            break;

	        case CP_928_GREEK:
	            data = new Cp928().encode(str).array();
	            break;

	        case CP_1255_HEBREW_NEW_CODE:
	            data = str.getBytes("windows-1255");
	            break;

	        case CP_1256_ARABIC:
	            data = str.getBytes("windows-1256");
	            break;

	        case CP_1258_VIETNAM:
	            data = str.getBytes("windows-1258");
	            break;

	        case CP_1250_CZECH:
	            data = str.getBytes("windows-1250");
	            break;

	        case CP_1252_LATIN1:
	            data = str.getBytes("windows-1252");
	            break;

	        case CP_936_GB2312:
		            // Code page 936 uses the EUC_CN charset name, both here and in the zh_CN
		            // fallback below.
		            data = str.getBytes("EUC_CN");
		            break;

	        case CP_932_SHIFT_JIS:
	            data = str.getBytes("SHIFT_JIS");
	            break;

	        case CP_950_BIG5:
	            data = str.getBytes("BIG5");
	            break;

	        case CP_949_EUC_KR:
	            data = str.getBytes("EUC_KR");
	            break;
	            
	        default:
	        	{
	        		// Only the JVM's default locale is used here; the caller cannot pass a locale.
	        		Locale locale = Locale.getDefault();
	        		String lcLanguage = locale.getLanguage();
	        		String lcCountry = locale.getCountry();

	        		// Language codes are compared, so both ko_KR and plain ko pick EUC_KR, and ja
	        		// picks SHIFT_JIS.
	        		if( lcLanguage.equals( new Locale("ko").getLanguage() ) )
	        			data = str.getBytes("EUC_KR");
	        		else if( lcLanguage.equals( new Locale("ja").getLanguage() )  )
	        			data = str.getBytes("SHIFT_JIS");
	        		else if( lcLanguage.equals( new Locale("zh").getLanguage() )  ){
	        			// Only country CN gets EUC_CN; zh_TW, zh_HK, or zh with no country get
	        			// BIG5.
	        			if( lcCountry.equals("CN") )
	        				data = str.getBytes("EUC_CN");
	        			else
	        				data = str.getBytes("BIG5");
	        		}
	        		else
	        			data = str.getBytes();
	        	}
	    }

	    return data;

	}
}
