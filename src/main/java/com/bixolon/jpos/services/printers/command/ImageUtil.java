/*
 * Reads a bitmap file and makes it printable: brightness shift, luminance grayscale, scaling to a
 * target width, optional one-bit dithering and optional cutting into strips. Every member is
 * static and no state is kept between calls. Each public getProcessImage overload resolves the
 * path with getFilename, reads it through ImageIO and chains the private steps. The order of gray
 * conversion and scaling differs between the overloads and their branches.
 */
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

public class ImageUtil {

	/**
	 * Selectors for the conversion method inside getGrayImage.
	 */
	private static final int TYPE_BYTE_GRAY_SCALE = 1;
	private static final int TYPE_COLOR_SPACE_CS = 11;

	private static final int TYPE_RGB_AVR = 31;
	private static final int TYPE_LUMINOUS = 32;

	/**
	 * Rounds to the nearest int and limits the result to 0..255, so 270.6 becomes 255 and -3.2
	 * becomes 0.
	 */
	private static int clamp(float value) {
		return Math.min(Math.max(Math.round(value), 0), 255);
	}

	/**
	 * Copies through getRGB/setRGB, so the source's pixels are converted into the destination's
	 * image type. dst must fit src placed at (dx, dy).
	 */
	private static void copySrcIntoDstAt(BufferedImage src, BufferedImage dst, int dx, int dy) {
		for (int x = 0; x < src.getWidth(); ++x) {
			for (int y = 0; y < src.getHeight(); ++y) {
				dst.setRGB(dx + x, dy + y, src.getRGB(x, y));
			}
		}
	}
	
	/**
	 * Copies into TYPE_INT_RGB first, so RescaleOp always gets a plain RGB raster whatever the
	 * source type. Each color sample then becomes sample*contrast+brightness, clipped to its
	 * range. With contrast 1 and brightness 40, a sample of 100 becomes 140 and one of 230 becomes
	 * 255.
	 */
	private static BufferedImage changeBrightnessImage(BufferedImage originScaleImage
			, float contrast, int brightness) {
		
		BufferedImage brightImage = new BufferedImage(originScaleImage.getWidth(), originScaleImage.getHeight(),
		        BufferedImage.TYPE_INT_RGB);
		
		BufferedImage resultImage = new BufferedImage(originScaleImage.getWidth(), originScaleImage.getHeight(),
		        BufferedImage.TYPE_INT_RGB);
		
		
	    copySrcIntoDstAt(originScaleImage, brightImage, 0, 0);
	    
	    RescaleOp resacleOp = new RescaleOp(contrast, brightness, null);
	    
	    resacleOp.filter(brightImage, resultImage);
	    
		return resultImage;
		
	}

	/**
	 * A positive width scales both axes by width / sourceWidth, which keeps the aspect ratio:
	 * 800x600 to width 400 gives scale 0.5 and a 400x300 image. -11 returns the source object
	 * itself, and zero or any other negative value returns null.
	 */
	private static BufferedImage getScaleImage(BufferedImage originScaleImage
			, int width) {

		BufferedImage newScaleImage = null;
		
		if (width > 0) {
			double scale = 0;
			int imageWidth = 0;
			int imageHeight = 0;
			AffineTransform affineTransform = null;
			Graphics2D graphics2D = null;
		
			scale = ((double) width) / originScaleImage.getWidth();
			
			imageWidth = (int) (originScaleImage.getWidth() * scale);
			// The cast truncates: 333x100 to width 200 gives a scale of about 0.6006 and a height
			// of 60.
			imageHeight = (int) (originScaleImage.getHeight() * scale);
			
			// BufferedImage can't be constructed with TYPE_CUSTOM, so such sources get an ARGB
			// target.
			newScaleImage = new BufferedImage(imageWidth, imageHeight,
			        (originScaleImage.getType() == BufferedImage.TYPE_CUSTOM) ? BufferedImage.TYPE_INT_ARGB
			        : originScaleImage.getType());
			
			affineTransform = new AffineTransform();
			affineTransform.scale(scale, scale);
			graphics2D = newScaleImage.createGraphics();
			graphics2D.setColor(new Color(255, 255, 255));
			
			graphics2D.drawImage(originScaleImage, affineTransform, null);
			graphics2D.dispose();
					
		} else if (width == -11) {
			// keep the original size
			newScaleImage = originScaleImage;
		}
		
		return newScaleImage;
	}

	/**
	 * An unrecognised type returns null.
	 */
	private static BufferedImage getGrayImage(BufferedImage oriImage, int type) {
		int width = oriImage.getWidth();
		int height = oriImage.getHeight();

		BufferedImage toImage = null;

		if (type == TYPE_BYTE_GRAY_SCALE) {

			toImage = new BufferedImage(width, height,
			        BufferedImage.TYPE_BYTE_GRAY);

			Graphics2D toGraphics2D = (Graphics2D) toImage.getGraphics();
			toGraphics2D.drawImage(oriImage, 0, 0, null);
			
		} else if (type == TYPE_RGB_AVR) {

			toImage = new BufferedImage(width, height,
			        BufferedImage.TYPE_INT_RGB);
			
			for (int i = 0; i < width; ++i) {
				for (int j = 0; j < height; ++j) {
					int eachRGB = oriImage.getRGB(i, j);
					int alpha = (eachRGB & 0xFF000000);

					int red = (eachRGB & 0x00FF0000) >> 16;
					int green = (eachRGB & 0x0000FF00) >> 8;
					int blue = (eachRGB & 0x000000FF);

					// Plain channel mean: (200,100,0) gives 100.
					int newRGB = (red + green + blue) / 3;

					int eachNewRGB = alpha | newRGB << 16 | newRGB << 8
					        | newRGB;
					
					toImage.setRGB(i, j, eachNewRGB);
				}
			}
			
		} else if (type == TYPE_LUMINOUS) {

			toImage = new BufferedImage(width, height,
			        BufferedImage.TYPE_INT_RGB);
			
			for (int j = 0; j < height; ++j) {
				for (int i = 0; i < width; ++i) {
					int eachRGB = oriImage.getRGB(i, j);
					int alpha = (eachRGB & 0xFF000000);

					int red = (eachRGB & 0x00FF0000) >> 16;
					int green = (eachRGB & 0x0000FF00) >> 8;
					int blue = (eachRGB & 0x000000FF);

					// These weights sum to 1.0, so white stays 255. (200,100,0) gives 42.5+71.54 =
					// 114.04, truncated to 114.
					double red2 = red * 0.2125;
					double green2 = green * 0.7154;
					double blue2 = blue * 0.0721;

					int newRGB = (int) (red2 + green2 + blue2);

					int eachNewRGB = alpha | newRGB << 16 | newRGB << 8
					        | newRGB;
					
					toImage.setRGB(i, j, eachNewRGB);
				}
			}
		} else if (type == TYPE_COLOR_SPACE_CS) {
			
			ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
			ColorConvertOp op = new ColorConvertOp(cs, null);
			// A null destination makes ColorConvertOp create the result image.
			toImage = op.filter(oriImage, null);
		}

		return toImage;
	}

	/**
	 * Each pixel's first band becomes 0 below 127 and 1 otherwise in a one-bit image. The
	 * quantization error goes to the right, lower-left, lower and lower-right neighbours with
	 * weights 7/16, 3/16, 5/16 and 1/16.
	 */
	private static BufferedImage getDitheringImage(BufferedImage inputImage) {

		int w = inputImage.getWidth();
		int h = inputImage.getHeight();

		BufferedImage outputImage = new BufferedImage(w, h,
		        BufferedImage.TYPE_BYTE_BINARY);
		
		// The error is added to this copy, so inputImage itself is never modified.
		WritableRaster input = inputImage.copyData(null);
		WritableRaster output = outputImage.getRaster();
		int threshold = 127;

		for (int y = 0; y < h; ++y) {
			for (int x = 0; x < w; ++x) {

				float value = input.getSample(x, y, 0);
				float error;

				if (value < threshold) {

					output.setSample(x, y, 0, 0);
					// A sample of 100 prints as 0 and carries an error of +100, so its right
					// neighbour grows by 43.75.
					error = value;
					
				} else {

					output.setSample(x, y, 0, 1);
					error = value - 255.0f;
				}

				// Floyd-Steinberg error diffusion to the neighbouring pixels
				if (x > 0 && y > 0 && x < w - 1 && y < h - 1) {

					// Only pixels off every edge spread their error. Border pixels are thresholded
					// with whatever error they received but pass none on.
					value = input.getSample(x + 1, y, 0);
					input.setSample(x + 1, y, 0, clamp(value + 0.4375f * error));

					value = input.getSample(x - 1, y + 1, 0);
					input.setSample(x - 1, y + 1, 0,
					        clamp(value + 0.1875f * error));

					value = input.getSample(x, y + 1, 0);
					input.setSample(x, y + 1, 0, clamp(value + 0.3125f * error));

					value = input.getSample(x + 1, y + 1, 0);
					input.setSample(x + 1, y + 1, 0,
					        clamp(value + 0.0625f * error));
					
				}
			}
		}

		return outputImage;
	}

	
	/*
	 * Strips a "file:" prefix from the given name.
	 */
	public static String getFilename(String fileName) {
		
		String retFilename = fileName;
		
		// Matches case-insensitively. On Linux five characters are removed, so "file:/tmp/a.bmp"
		// yields "/tmp/a.bmp". On other systems six are removed, so "file:/C:/a.bmp" yields
		// "C:/a.bmp". A null name throws NullPointerException.
		if (fileName.regionMatches(true, 0, "file:", 0, 5)) {
			
			if (SystemUtils.IS_OS_LINUX) {
				retFilename = fileName.substring(5, fileName.length());
			} else {
				retFilename = fileName.substring(6, fileName.length());
			}			
		}
		
		return retFilename;
	}

	/**
	 * Both branches scale before converting to luminance gray, and only the first also dithers.
	 */
	public static BufferedImage getProcessImage(String fileName
			, int width, boolean isDithering) throws IOException {
		
		File bitmapFile = new File(getFilename(fileName));
		
		if (isDithering) {

			/*
			 * 1) scale image -> 2) To-GrayImage -> 3) dithering
			 */
			
			return getDitheringImage(getGrayImage(getScaleImage(
					ImageIO.read(bitmapFile)
					, width)
					, TYPE_LUMINOUS)
					);
			
		} else {
			/*
			 *  1) scale image -> 2) To-GrayImage  
			 */
			return getGrayImage(getScaleImage(
							ImageIO.read(bitmapFile)
							, width)
							, TYPE_LUMINOUS);
		}
		

	}

	/**
	 * grayscale 1 takes precedence over ditheringOption and gives a gray image, scaled, without
	 * dithering. The dithering branch scales before dithering, so the dot pattern is made at the
	 * final size.
	 */
	public static BufferedImage getProcessImage(String fileName
			, int width, int ditheringOption, int grayscale, int brightness) throws IOException {
		
		float contrast = 1.0f;
		
		File bitmapFile = new File(getFilename(fileName));
		
		BufferedImage image = ImageIO.read(bitmapFile);
		
		// A brightness of 0 leaves the first read untouched. Any other value replaces it with an
		// adjusted image built from a fresh read of the file.
		if (brightness != 0) {
			image = changeBrightnessImage(ImageIO.read(bitmapFile)
					, contrast, brightness);
		}
		
		if (grayscale == 1) {
			image = getGrayImage(image, TYPE_LUMINOUS);
			image = getScaleImage(image, width);
			
			return image;
			
		} else {
			if (ditheringOption == 1) {
				return getDitheringImage(getGrayImage(getScaleImage(
						image
						, width)
						, TYPE_LUMINOUS));
			} else {
				return getScaleImage(getGrayImage(
						image
						, TYPE_LUMINOUS)
						, width);
			}
			
			
		}

	}
	
	/**
	 * Unlike the five-argument overload, every branch converts to gray before scaling, and the
	 * result is always split.
	 */
	public static BufferedImage[] getProcessImage(String fileName
			, int width, int ditheringOption, int grayscale, int brightness
			, int splitCount) throws IOException {
		
		float contrast = 1.0f;
		
		File bitmapFile = new File(getFilename(fileName));
		
		BufferedImage image = ImageIO.read(bitmapFile);
		BufferedImage retImage[] = null;
		
		if (brightness != 0) {
			image = changeBrightnessImage(ImageIO.read(bitmapFile)
					, contrast, brightness);
		}
		
		if (grayscale == 1) {
			image = getGrayImage(image, TYPE_LUMINOUS);
			image = getScaleImage(image, width);
		} else {
			if (ditheringOption == 1) {
				image = getGrayImage(image, TYPE_LUMINOUS);
				image = getScaleImage(image, width);
				image = getDitheringImage(image);
			} else {
				image = getGrayImage(image, TYPE_LUMINOUS);
				image = getScaleImage(image, width);
			}
		}
		
		retImage = getSplitImage(image, splitCount);
		
		return retImage;
	}
	
	
	/**
	 * Cuts the image into strips splitCount rows high, and the last strip holds the remainder.
	 * Height 250 with splitCount 100 gives strips of 100, 100 and 50 rows. getSubimage strips
	 * share the source's pixel data.
	 */
	private static BufferedImage[] getSplitImage(BufferedImage image, int splitCount) {
		
		BufferedImage retImage[] = null;
		
		// Zero means no split: the whole image is returned as the only element.
		if (splitCount == 0) {
			retImage = new BufferedImage[1];
			retImage[0] = image;
			
			return retImage;
		}
		
		int imgHeight = image.getHeight();
		
		int imgCount = (imgHeight / splitCount) 
						+ (((imgHeight % splitCount) == 0) ? 0 : 1);
		
		retImage = new BufferedImage[imgCount];
		
		int remainImageHeight = imgHeight;
		for (int i=0; i<imgCount; i++) {
			
			int sImgHeight = splitCount;
			
			if (remainImageHeight < splitCount) {
				sImgHeight = remainImageHeight;
			}
			
			retImage[i] = image.getSubimage(0, i * splitCount
					, image.getWidth(), sImgHeight);
			
			remainImageHeight = remainImageHeight - splitCount;
		}		
		
		return retImage;
	}

}
