package com.bixolon.jpos.services.printers.command;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.RescaleOp;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.lang.SystemUtils;

/**
 * Turns a bitmap file into a grayscale or dithered image scaled to a target width.
 */
public class ImageUtil {

	/**
	 * getGrayImage accepts only these type values. Any other value makes it return null.
	 */
	private static final int	TYPE_BYTE_GRAY_SCALE	= 1;
	private static final int	TYPE_COLOR_SPACE_CS		= 11;
	private static final int	TYPE_RGB_AVR			= 31;
	private static final int	TYPE_LUMINOUS			= 32;
	
	/**
	 * Rounds first, then limits the result to 0..255. For example, 262.4 becomes 255 and -3.6
	 * becomes 0.
	 */
	private static int clamp(float value) {
        return (int) Math.min(Math.max(Math.round(value), 0), 255);
    }
	
	/** 원본 이미지를 대상 이미지의 지정한 위치에 복사한다. 
	 * @param src - 원본 이미지
	 * @param dst - 대상 이미지
	 * @param dx - 대상 이미지에 붙여넣기 할 x축 위치
	 * @param dy - 대상 이미지에 붙여넣기 할 y축 위치
	 */
	private static void copySrcIntoDstAt(BufferedImage src, BufferedImage dst, int dx, int dy) {
		// dst must cover src shifted by (dx, dy), or setRGB throws. Pixels are converted to dst's
		// type, so a TYPE_INT_RGB target drops alpha.
		for (int x = 0; x < src.getWidth(); x++) {
			for (int y = 0; y < src.getHeight(); y++) {
				dst.setRGB(dx + x, dy + y, src.getRGB(x, y));
			}
		}
	}
	
	/** 밝고 어두운 정도를 변경한다. 리스캐일 클래스를 사용한다. 
	 * @param originScaleImage - 원본 이미지
	 * @param contrast - 밝고 어두운 정도 배율
	 * @param brightness - 밝기 오프셋
	 * @return BufferedImage
	 */
	private static BufferedImage changeBrightnessImage(BufferedImage originScaleImage, float contrast, int brightness) { 
		
		// The copy into TYPE_INT_RGB gives RescaleOp a plain three-band image, since RescaleOp
		// rejects images with an indexed color model. With contrast 1.0 and brightness 40, 200
		// becomes 240 and 230 is clipped to 255.
		BufferedImage brightImage = new BufferedImage(originScaleImage.getWidth(), originScaleImage.getHeight(), BufferedImage.TYPE_INT_RGB);
		BufferedImage resultImage = new BufferedImage(originScaleImage.getWidth(), originScaleImage.getHeight(), BufferedImage.TYPE_INT_RGB);
		
		copySrcIntoDstAt(originScaleImage, brightImage, 0, 0);
		
		RescaleOp resacleOp = new RescaleOp(contrast, brightness, null);		
		resacleOp.filter(brightImage, resultImage);
		
		return resultImage;
        
    }
	
	/**
	 * 이미지 스케일 조정 현재 가로 사이즈 기준으로만 스케일 조정,
	 * @param width 프린터 출력비율에 맞는 이미지 길이, -11 이면 원본 크기 유지
	 * @return BufferedImage
	 */
	private static BufferedImage getScaleImage(BufferedImage originScaleImage, int width) {
				
		BufferedImage newScaleImage = null;		
		if(width > 0) {
			double scale = 0.0; 
			int imageWidth = 0;
			int imageHeight = 0;
			AffineTransform affineTransform = null;
			Graphics2D graphics2D = null;
			
			// Height scales by the same factor: 512x300 at width 384 gives scale 0.75 and a
			// 384x225 image. The int cast truncates fractional sizes.
			scale = (double) width / (double) originScaleImage.getWidth();
			imageWidth = (int) (originScaleImage.getWidth() * scale);
			imageHeight = (int) (originScaleImage.getHeight() * scale);
			
			// TYPE_CUSTOM cannot be passed to the BufferedImage constructor, so ARGB is used in
			// its place.
			newScaleImage = new BufferedImage(imageWidth, imageHeight, (originScaleImage.getType() == BufferedImage.TYPE_CUSTOM) ? BufferedImage.TYPE_INT_ARGB : originScaleImage.getType());		
			affineTransform = new AffineTransform();
			affineTransform.scale(scale, scale);
			
			graphics2D = newScaleImage.createGraphics();	
			graphics2D.setColor(new Color(0xFF, 0xFF, 0xFF));
			graphics2D.drawImage(originScaleImage, affineTransform, null);
			graphics2D.dispose();
	
		}
		else if ( width == -11 ){	// keep original size
			newScaleImage = originScaleImage;
		}
		  
		return newScaleImage;
	}
	
	/**
	 * 그레이스케일 이미지로 변환
	 * @param oriImage
	 * @param type
	 * @return
	 */
	private static BufferedImage getGrayImage(BufferedImage oriImage, int type) {
		
		int width = oriImage.getWidth();
		int height = oriImage.getHeight();
		
		BufferedImage toImage = null;

		// Java 2D does the gray conversion while drawing into the TYPE_BYTE_GRAY image.
		if( type == TYPE_BYTE_GRAY_SCALE ){
			// 이미지 객체 생성 (Byte)
			toImage = new BufferedImage( width, height, BufferedImage.TYPE_BYTE_GRAY );
			
			// 그레이스케일 이미지로 변환
			Graphics2D toGraphics2D = (Graphics2D) toImage.getGraphics();
			toGraphics2D.drawImage( oriImage, 0, 0, null );
		
		}
		else if ( type == TYPE_RGB_AVR ){
			// 이미지 객체 생성 (Int, RGB평균)
			toImage = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
			
			int i, j;
			// 그레이스케일 이미지로 변환
			for (i = 0; i < width; i++) {
				for (j = 0; j < height; j++) {
					int eachRGB = oriImage.getRGB(i, j);
					
					// The alpha bits are kept in the value, but setRGB on TYPE_INT_RGB discards
					// them.
					int alpha = eachRGB & 0xff000000; 
					int red = (eachRGB & 0x00ff0000) >> 16;
					int green = (eachRGB & 0x0000ff00) >> 8;
					int blue = eachRGB & 0x000000ff;
					
					// Plain average: (255, 0, 0) gives 85.
					int newRGB = (red+green+blue)/3; 
					
					int eachNewRGB = alpha|(newRGB<<16)|(newRGB<<8)|newRGB;
					
					toImage.setRGB(i, j, eachNewRGB);
				}
			}
		}
		else if ( type == TYPE_LUMINOUS ){
			// 이미지 객체 생성 (Int, 휘도)
			toImage = new BufferedImage( width, height, BufferedImage.TYPE_INT_RGB );
			
			int i, j;
			// 그레이스케일 이미지로 변환
			for (j = 0; j < height; j++) {
				for (i = 0; i < width; i++) {
					int eachRGB = oriImage.getRGB(i, j);
					
					int alpha = eachRGB & 0xff000000; 
					int red = (eachRGB & 0x00ff0000) >> 16;
					int green = (eachRGB & 0x0000ff00) >> 8;
					int blue = eachRGB & 0x000000ff;
					
					// 휘도를 고려한 그레이스케일 이미지 생성
					double red2 = red * 0.2125; 
					double green2 = green * 0.7154; 
					double blue2 = blue * 0.0721;
					
					int newRGB = (int) (red2+green2+blue2); 
					
					int eachNewRGB = alpha|(newRGB<<16)|(newRGB<<8)|newRGB;
					
					toImage.setRGB(i, j, eachNewRGB);
				}
			}
		}
		else if ( type == TYPE_COLOR_SPACE_CS ){
			ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
			ColorConvertOp op = new ColorConvertOp(cs, null);
			// With a null destination, filter returns a new gray image.
			toImage = op.filter(oriImage, null);
		}
		
		return toImage;
		
	}
	
	/**
	 * 디써링 처리가 온이미지 처리
	 * @param inputImage
	 * @return
	 */
	private static BufferedImage getDitheringImage(BufferedImage inputImage) {

		// Floyd–Steinberg error diffusion with weights 7, 3, 5 and 1 over 16. Only band 0 is read,
		// so the input should already be gray. copyData works on a copy, so inputImage is left
		// unchanged.
		int w = inputImage.getWidth();
		int h = inputImage.getHeight();

		BufferedImage outputImage = new BufferedImage(w, h,	
				BufferedImage.TYPE_BYTE_BINARY);
		
		WritableRaster input = inputImage.copyData(null);
		WritableRaster output = outputImage.getRaster();

		int x, y;
		float value; // used to hold the pixel value - or the error value
		final float scalingError = 1.0f/16.0f;
		int threshold = 127;
		
		float error;
		
		for (y = 0; y < h; y++) {
			for (x = 0; x < w; x++) {
				
				value = input.getSample(x, y, 0);
				// Values below 127 print black. Sample 0 is black and 1 is white in the default
				// TYPE_BYTE_BINARY palette.
				if (value < threshold) {
					output.setSample(x, y, 0, 0); // set to black
					error = value; // error is pixel value minus black which is just pixel value
				} else {
					output.setSample(x, y, 0, 1); // set to white
					error = value - 255; // error is pixel value minus white which is pixel - 255
				}

				// Note that we have to 'guard' against running near the edges
				
				// diffuse errors
				if((x > 0) && (y > 0) && (x < w-1) && (y < h-1)) {
					
					value = input.getSample(x+1, y, 0);
					input.setSample(x+1, y, 0, clamp((value + 7*scalingError*error)));
					
					value= input.getSample(x-1, y+1, 0);
					input.setSample(x-1, y+1, 0, clamp((value + 3*scalingError*error)));
					
					value= input.getSample(x, y+1, 0);
					input.setSample(x, y+1, 0, clamp((value + 5*scalingError*error)));
					
					value= input.getSample(x+1, y+1, 0);
					input.setSample(x+1, y+1, 0, clamp((value + 1*scalingError*error)));
				}
			}
		}
		
		return outputImage;
		
	}
	
	/**
	 * Strips a leading "file:" prefix from the filename
	 * @param fileName
	 * @return
	 */
	protected static String getFilename(String fileName) {
		
		String retFilename = fileName;
		
		// fileName must not be null. On Linux "file:/tmp/a.bmp" becomes "/tmp/a.bmp", keeping the
		// slash. Elsewhere a sixth character is dropped too, so "file:/C:/a.bmp" becomes
		// "C:/a.bmp".
		if (fileName.length() >= 5 && fileName.substring(0, 5).equalsIgnoreCase("file:")) {
		
			if (SystemUtils.IS_OS_LINUX)
				retFilename = fileName.substring(5, fileName.length());
			else
				retFilename = fileName.substring(6, fileName.length());
		}
		
		return retFilename;
	}
	
	/**
	 * Loads, scales and converts the bitmap to grayscale, optionally dithered
	 * @param fileName
	 * @param width
	 * @param isDithering
	 * @return
	 * @throws IOException
	 */
	public static BufferedImage getProcessImage(String fileName, int width, boolean isDithering) throws IOException {
		
		// This overload scales before the gray conversion. The other overloads convert or dither
		// first and scale last.
		File bitmapFile = new File(getFilename(fileName));			
		
		if(isDithering)
		{
			// Dithering image
			return getDitheringImage(getGrayImage(getScaleImage(ImageIO.read(bitmapFile), width),
					TYPE_LUMINOUS));
		}else{
			
			return getGrayImage(getScaleImage(ImageIO.read(bitmapFile), width),
					TYPE_LUMINOUS);			
		}
	}
	
	/**
	 * Loads the bitmap and applies brightness, grayscale or dithering and scaling
	 * @param fileName
	 * @param width
	 * @return
	 * @throws IOException
	 */
	public static BufferedImage getProcessImage(String fileName, int width, int ditheringOption, int grayscale, int brightness) throws IOException {
		float contrast = 1.0f;
		
		File bitmapFile = new File(getFilename(fileName));			
		BufferedImage image = ImageIO.read(bitmapFile);
		
		// Contrast stays at 1.0, so only the offset changes. The file is read again here, and the
		// image read above is replaced.
		if(brightness != 0) { 
			image = changeBrightnessImage(ImageIO.read(bitmapFile), contrast, brightness);
		}
		
		// grayscale == 1 takes precedence over ditheringOption. In the dithering branch the image
		// is dithered at its original size, converted back to gray, and then scaled.
		if(grayscale == 1) {
			/* grayscale price sign image */
			image = getGrayImage(image, TYPE_LUMINOUS);
			image = getScaleImage(image, width);
		
			return image;
		}		
		else if(ditheringOption == 1){
			// Dithering image
			return getScaleImage(getGrayImage(getDitheringImage(getGrayImage(image, TYPE_LUMINOUS)),
						TYPE_LUMINOUS), width);
		}
		else 
		{			
			return getScaleImage(getGrayImage(image,
					TYPE_LUMINOUS), width);			
		}		
	}
	
	/**
	 * Loads and processes the bitmap, then splits it into strips of splitCount rows
	 * @param fileName
	 * @param width
	 * @return
	 * @throws IOException
	 */
	public static BufferedImage[] getProcessImage(String fileName, int width, int ditheringOption, 
			int grayscale, int brightness, int splitCount) throws IOException {
		float contrast = 1.0f;
		
		File bitmapFile = new File(getFilename(fileName));			
		BufferedImage image = ImageIO.read(bitmapFile);
		BufferedImage[] retImage = null;
		
		if(brightness != 0) { 
			image = changeBrightnessImage(ImageIO.read(bitmapFile), contrast, brightness);
		}
		
		if(grayscale == 1) {
			image = getGrayImage(image, TYPE_LUMINOUS);
			image = getScaleImage(image, width);
		} else if(ditheringOption == 1) {
			image = getDitheringImage(getGrayImage(image, TYPE_LUMINOUS));
			image = getGrayImage(image, TYPE_LUMINOUS);
			image = getScaleImage(image, width);
		} else {
			image = getGrayImage(image, TYPE_LUMINOUS);
			image = getScaleImage(image, width);
		}
		
		retImage = getSplitImage(image, splitCount);
		
		return retImage;
	}
	
	/**
	 * Split Image
	 * @param image
	 * @param splitCount
	 * @return
	 */
	private static BufferedImage[] getSplitImage(BufferedImage image, int splitCount) {
		BufferedImage[] retImage = null;
		
		if(splitCount == 0) {
			retImage = new BufferedImage[1];
			retImage[0] = image;
	
			return retImage;
		}
		
		// If splitCount is not zero.
		int imgHeight = image.getHeight();
		// Ceiling division: a height of 250 with splitCount 100 gives three strips of 100, 100 and
		// 50 rows.
		int imgCount = (imgHeight / splitCount) +  (imgHeight % splitCount == 0 ? 0 : 1);
		
		retImage = new BufferedImage[imgCount];
		
		int remainImageHeight = imgHeight;
		for(int i=0; i<imgCount; i++) {			
			int sImgHeight = splitCount;
			if(remainImageHeight < splitCount) {
				sImgHeight = remainImageHeight;
			}
			
			// Strip i starts at row i * splitCount. getSubimage shares pixel data with image.
			retImage[i] = image.getSubimage(0, i * splitCount, image.getWidth(), sImgHeight);
			
			remainImageHeight -= splitCount;
		}
		
		return retImage;
	}	
}
