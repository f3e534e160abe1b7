/*
 * Turns a string into bytes for a numeric code page through one static switch. For most code pages
 * the number selects a JDK charset name, and data is encoded with String.getBytes. Katakana,
 * Farsi, the Thai variants, Khmer, 864 and 928 instead use encoder classes from this package, and
 * the method returns the array of each encoder's result. Numbers that match no case, including
 * USER_CODE_PAGE, fall back to a charset chosen from the JVM's default locale. The class keeps no
 * state, so each call stands alone.
 */
package com.bixolon.jpos.services.util.charset;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Callers pass one of these constants as the codePage argument of getBytes.
 */
public final class CodePageManager {
	
	/**
	 * These small values sit apart from the Windows and DOS numbers below. A switch needs all its
	 * case constants to be distinct, so none of them may repeat another.
	 */
	public static final int CP_KATAKANA				= 1;
	public static final int CP_FARSI				= 27;
	
	public static final int CP_THAI42				= 23;
	public static final int CP_KHMER_CAMBODIA		= 42;
	
	public static final int CP_THAI11				= 34;
	public static final int CP_THAI14				= 31;
	public static final int CP_THAI16				= 39;
	public static final int CP_THAI18 				= 35;
	
	public static final int CP_1250_CZECH			= 1250;
	public static final int CP_1251_CYRILLIC		= 1251;
    public static final int CP_1252_LATIN1			= 1252;
    public static final int CP_1253_GREEK			= 1253;
    public static final int CP_1254_TURKISH			= 1254;
    public static final int CP_1255_HEBREW_NEW_CODE	= 1255;
    public static final int CP_1256_ARABIC			= 1256;
    public static final int CP_1257_BALTIC			= 1257;
    public static final int CP_1258_VIETNAM			= 1258;
    public static final int CP_437_USA				= 437;
    public static final int CP_737_GREEK			= 737;
    public static final int CP_775_BALTIC			= 775;
    public static final int CP_850_MULTILINGUAL		= 850;
    public static final int CP_852_LATIN2			= 852;
    public static final int CP_855_CYRILLIC			= 855;
    public static final int CP_857_TURKISH			= 857;
    public static final int CP_858_EURO				= 858;
    public static final int CP_860_PORTUGUESE		= 860;
    public static final int CP_862_HEBREW_DOS_CODE	= 862;
    public static final int CP_863_CANADIAN_FRENCH	= 863;
    public static final int CP_864_ARABIC			= 864;
    public static final int CP_865_NORDIC			= 865;
    public static final int CP_866_CYRILLIC2		= 866;
    public static final int CP_928_GREEK			= 928;
    
    /**
     * No case in getBytes matches 255, so this value always takes the locale-based default branch.
     */
    public static final int USER_CODE_PAGE			= 255;
    
    public static final int CP_949_EUC_KR			= 949;
    public static final int CP_932_SHIFT_JIS		= 932;
    public static final int CP_950_BIG5				= 950;
    public static final int CP_936_GB2312			= 936;
    
    /**
     * Returns the encoded bytes of data for codePage. A charset name the running JVM lacks raises
     * UnsupportedEncodingException, and a null data reaching String.getBytes raises
     * NullPointerException.
     */
    public static byte[] getBytes(String data, int codePage) throws UnsupportedEncodingException {
    	byte[] bytes = null;

		switch (codePage) {
		case CP_KATAKANA:
			bytes = new Katakana().encode(data).array();
			break;
		case CP_FARSI:
			bytes = new Farsi().encode(data).array();
			break;
		case CP_THAI42:
			bytes = new Thai42().encode(data).array();
			break;
		case CP_KHMER_CAMBODIA:
			bytes = new KhmerCambodia().encode(data).array();
			break;
		case CP_THAI11:
			bytes = new Thai11().encode(data).array();
			break;
		case CP_THAI14:
			bytes = new Thai14().encode(data).array();
			break;
		case CP_THAI16:
			bytes = new Thai16().encode(data).array();
			break;
		case CP_THAI18:
			bytes = new Thai18().encode(data).array();
			break;
		case CP_1250_CZECH:
			bytes = data.getBytes("windows-1250");
			break;
	    case CP_1251_CYRILLIC:
	    	bytes = data.getBytes("windows-1251");
	    	break;
	    case CP_1252_LATIN1:
	    	bytes = data.getBytes("windows-1252");
	    	break;
	    case CP_1253_GREEK:
	    	bytes = data.getBytes("windows-1253");
	    	break;
	    case CP_1254_TURKISH:
	    	bytes = data.getBytes("windows-1254");
	    	break;
	    case CP_1255_HEBREW_NEW_CODE:
	    	bytes = data.getBytes("windows-1255");
	    	break;
	    case CP_1256_ARABIC:
	    	bytes = data.getBytes("windows-1256");
	    	break;
	    case CP_1257_BALTIC:
	    	bytes = data.getBytes("windows-1257");
	    	break;
	    case CP_1258_VIETNAM:
	    	bytes = data.getBytes("windows-1258");
	    	break;
	    case CP_437_USA:
	    	bytes = data.getBytes("Cp437");
	    	break;
	    case CP_737_GREEK:
	    	bytes = data.getBytes("Cp737");
	    	break;
	    case CP_775_BALTIC:
	    	bytes = data.getBytes("Cp775");
	    	break;
	    case CP_850_MULTILINGUAL:
	    	bytes = data.getBytes("Cp850");
	    	break;
	    case CP_852_LATIN2:
	    	bytes = data.getBytes("Cp852");
	    	break;
	    case CP_855_CYRILLIC:
	    	bytes = data.getBytes("Cp855");
	    	break;
	    case CP_857_TURKISH:
	    	bytes = data.getBytes("Cp857");
	    	break;
	    case CP_858_EURO:
	    	bytes = data.getBytes("Cp858");
	    	break;
	    case CP_860_PORTUGUESE:
	    	bytes = data.getBytes("Cp860");
	    	break;
	    case CP_862_HEBREW_DOS_CODE:
	    	bytes = data.getBytes("Cp862");
	    	break;
	    case CP_863_CANADIAN_FRENCH:
	    	bytes = data.getBytes("Cp863");
	    	break;
	    case CP_864_ARABIC:
	    	// Unlike the neighbouring DOS pages, 864 and 928 go through encoder classes from this
	    	// package rather than a JDK charset name.
	    	bytes = new Cp864().encode(data).array();
	    	break;
	    case CP_865_NORDIC:
	    	bytes = data.getBytes("Cp865");
	    	break;
	    case CP_866_CYRILLIC2:
	    	bytes = data.getBytes("Cp866");
	    	break;
	    case CP_928_GREEK:
	    	bytes = new Cp928().encode(data).array();
	    	break;
	    case CP_949_EUC_KR:
	    	bytes = data.getBytes("EUC_KR");
	    	break;
	    case CP_932_SHIFT_JIS:
	    	bytes = data.getBytes("SHIFT_JIS");
	    	break;
	    case CP_950_BIG5:
	    	bytes = data.getBytes("BIG5");
	    	break;
	    case CP_936_GB2312:
	    	// EUC_CN is the JDK charset that encodes GB2312, so code page 936 maps to it.
	    	bytes = data.getBytes("EUC_CN");
	    	break;
		default:
			// Reached for unknown numbers such as 255 or 0. The JVM default locale decides the
			// charset: a "ko" language gives EUC_KR, "ja" gives SHIFT_JIS, and "zh" is split by
			// country below.
			Locale locale = Locale.getDefault();
			String language = locale.getLanguage();
			String korean = new Locale("ko").getLanguage();
			String japanese = new Locale("ja").getLanguage();
			String chinese = new Locale("zh").getLanguage();
			String simplifiedChinese = "CN";
			if (language.equals(korean))
				bytes = data.getBytes("EUC_KR");
			else if (language.equals(japanese))
				bytes = data.getBytes("SHIFT_JIS");
			else if (language.equals(chinese)) {
				// Only the country CN selects EUC_CN. For example, zh_TW, zh_HK or a bare zh
				// locale all fall through to BIG5.
				if (locale.getCountry().equals(simplifiedChinese))
					bytes = data.getBytes("EUC_CN");
				else		
					bytes = data.getBytes("BIG5");
			} else
				bytes = data.getBytes();
			break;
		}
		
    	return bytes;
    }
}
