/*
 * Turns an image file into a gray or black-and-white image sized for printing. The getProcessImage
 * overloads turn a "file:" URI into a path, read it with ImageIO, and may shift brightness. They
 * then make a weighted gray copy, may apply Floyd-Steinberg dithering, and scale to a target
 * width; one overload also cuts the result into horizontal strips. A print width of -11 leaves the
 * size unchanged, and any other value of zero or below makes scaleToWidth return null. The
 * remaining public methods are standalone helpers for scaling, bilinear resampling and tone
 * lookup.
 */
package com.bixolon.jpos.services.printers.command;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ByteLookupTable;
import java.awt.image.ColorConvertOp;
import java.awt.image.LookupOp;
import java.awt.image.RescaleOp;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.lang.SystemUtils;

public class ImageUtil {
	/**
	 * Rounds to the nearest whole value, then bounds it to 0..255; for example 260.4 gives 255,
	 * -3.6 rounds to -4 and gives 0, and 12.5 gives 13.
	 */
	private static int clampPixel(float value)
	{
		value = (float)Math.round(value);
		value = Math.max(value, 0);
		value = Math.min(value, 255);
		return (int)value;
	}
	
	/**
	 * Copies pixel by pixel through getRGB/setRGB, which pass through the default ARGB form, so an
	 * RGB destination drops alpha. The destination must cover src's size plus the x,y offset, or
	 * setRGB throws.
	 */
	private static void copyImageAt(BufferedImage src, BufferedImage dest, int x, int y)
	{
		for (int i=0; i<src.getWidth(); i++) {
			for (int j=0; j<src.getHeight(); j++) {
				dest.setRGB(x+i, y+j, src.getRGB(i, j));
			}
		}
	}
	/**
	 * Copying into TYPE_INT_RGB first gives RescaleOp exactly three color bands, and the single
	 * factor and offset apply to each of them. Each channel becomes value*scaleFactor+offset,
	 * clipped to 0..255; with factor 1 and offset 40, 100 becomes 140 and 230 becomes 255.
	 */
	private static BufferedImage rescaleImage(BufferedImage src_img, float scaleFactor, int offset) {
		BufferedImage source = new BufferedImage(src_img.getWidth(), src_img.getHeight(), BufferedImage.TYPE_INT_RGB);
		BufferedImage dest = new BufferedImage(src_img.getWidth(), src_img.getHeight(), BufferedImage.TYPE_INT_RGB);
		copyImageAt(src_img, source, 0, 0);
		
		RescaleOp op = new RescaleOp(scaleFactor,offset,null);
		op.filter(source, dest);
		
    	return dest;
	}

	
	/**
	 * Height uses the same factor as width, so the aspect ratio is kept; a 400x300 image at
	 * printWidth 200 gets factor 0.5 and becomes 200x150. TYPE_CUSTOM is swapped for ARGB because
	 * the BufferedImage constructor rejects it.
	 */
	private static BufferedImage scaleToWidth(BufferedImage bf_img, int printWidth){
    	
		BufferedImage bf = null;
		
        if( printWidth > 0 ){
        	double xScaleFactor = -1;
        	int width;
        	int height;
        	AffineTransform at = null;
        	AffineTransformOp aop = null;
        	
        	// The cast to double prevents integer division, which would give 0 for any image wider
        	// than printWidth.
        	xScaleFactor = printWidth/(double)bf_img.getWidth();

			width = (int) (bf_img.getWidth() * xScaleFactor);
			height = (int) (bf_img.getHeight() * xScaleFactor);
			
        	bf = new BufferedImage(width,height, bf_img.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : bf_img.getType());
        	
        	
        	//scale
        	at = new AffineTransform();
        	at.scale(xScaleFactor,xScaleFactor);

        	
        	Graphics2D g = bf.createGraphics();
        	g.setColor(new Color(255,255,255));
        	g.drawImage(bf_img, at, null);
        	g.dispose();
        }else if (printWidth == -11){
        	bf = bf_img;
        }
        
        
		
		
		return bf;
	}
	
	/**
	 * Scales to printWidth and rounds the width up to a multiple of 8, so each row fills whole
	 * bytes. For example, 600x400 at printWidth 300 gives factor 0.5, width 300 rounded up to 304,
	 * and height 200; the padded columns keep the new image's initial zero pixels. The method does
	 * no color conversion.
	 */
	public static BufferedImage getGrayScaleImage(BufferedImage bf_img, int printWidth){
    	
		BufferedImage bf = null;
		
        if( printWidth > 0 ){
        	double xScaleFactor = -1;
        	int width;
        	int height;
        	AffineTransform at = null;
        	AffineTransformOp aop = null;
        	
        	xScaleFactor = printWidth/(double)bf_img.getWidth();

			width = (int) (bf_img.getWidth() * xScaleFactor);
			if((width % 8) == 0)
			{
				width = width;
			}
			else
			{
				width = ((width/8)+1) * 8;
			}
			height = (int) (bf_img.getHeight() * xScaleFactor);
			
			
			
			
			
			//scale
        	at = new AffineTransform();
			
        	// The image is drawn, then the bilinear op filters into the same destination, so the
        	// filtered pixels are what remain in the area both cover.
        	bf = new BufferedImage(width,height, bf_img.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : bf_img.getType());
        	at.scale(xScaleFactor,xScaleFactor);
        	aop = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
        	Graphics2D g = bf.createGraphics();
        	
          	g.drawImage(bf_img, at, null);
        	g.dispose();
        	aop.filter(bf_img, bf);
        }else if (printWidth == -11){
        	int width = 0;
        	int height = 0;
        	AffineTransform at = null;
        	AffineTransformOp aop = null;
        	int printWid = bf_img.getWidth()/8;
        	if(bf_img.getWidth()%8 != 0)printWid++;
        	printWid = printWid * 8;
        	
        	double xScaleFactor = -1;
        	xScaleFactor = printWid/(double)bf_img.getWidth();

			width = printWid;
			height = (int) (bf_img.getHeight() * xScaleFactor);
			//scale
        	at = new AffineTransform();
			
        	bf = new BufferedImage(width,height, bf_img.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : bf_img.getType());
        	at.scale(xScaleFactor,xScaleFactor);
        	aop = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
        	Graphics2D g = bf.createGraphics();
        	
          	g.drawImage(bf_img, at, null);
        	g.dispose();
        	aop.filter(bf_img, bf);
        }
        
        
		
		
		return bf;
	}
	
	
	/**
	 * Applies one bicubic scale factor to both axes and truncates the size; k=0.5 on 101x51 gives
	 * 50x25. The result keeps src's type, so a TYPE_CUSTOM source makes the constructor throw.
	 */
	public static BufferedImage scale(BufferedImage src, double k) {

		AffineTransform trans = new AffineTransform();
		trans.scale(k, k);
		AffineTransformOp affine_op = new AffineTransformOp(trans,
				AffineTransformOp.TYPE_BICUBIC);

		BufferedImage res = new BufferedImage((int) (src.getWidth() * k),
				(int) (src.getHeight() * k), src.getType());

		affine_op.filter(src, res);

		return res;
	}	
	
    /**
     * The x and y factors are independent, so the aspect ratio can change. The Src composite makes
     * source alpha replace the destination instead of blending with it.
     */
    public static BufferedImage resize(BufferedImage image, int width, int height) {
        int w = image.getWidth();
        int h = image.getHeight();
        int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
        
        BufferedImage dest = new BufferedImage(width, height, type);
        Graphics2D g = dest.createGraphics();
        g.setComposite(AlphaComposite.Src);
        
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        g.scale(width/(double)w, height/(double)h);
        g.drawRenderedImage(image, null);
        g.dispose();
        
        return dest;
    }
    
	/**
	 * Modes 1, 31, 32 and 11 give a gray image, and any other mode returns null. Modes 31 and 32
	 * write into TYPE_INT_RGB with equal channels, so band 0 (red) holds the gray level that
	 * ditherFloydSteinberg reads.
	 */
	private static BufferedImage convertColorMode(BufferedImage bf_img, int colorMode){
		
		int w = bf_img.getWidth();
		int h = bf_img.getHeight();
		BufferedImage newImg = null;
		if(colorMode == 1 ){
			newImg = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		    
			Graphics2D g2 = (Graphics2D) newImg.getGraphics();
		    g2.drawImage(bf_img, 0, 0, null);
		}else if(colorMode == 31){
			// Convert image to GRAYSCALE
			newImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			// Mode 31 uses a plain average; for example, (200,100,30) gives (200+100+30)/3 = 110.
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					int rgb = bf_img.getRGB(i, j);
					int r = (rgb & 0x00ff0000) >> 16;
					int g = (rgb & 0x0000ff00) >> 8;
					int b = rgb & 0x000000ff;
					int grayLevel = (r + g + b) / 3;
					int gray = (grayLevel << 16) + (grayLevel << 8) + grayLevel;
					rgb = rgb & 0xff000000 | gray;
					newImg.setRGB(i, j, rgb);
				}
			}
			return newImg;
		}else if(colorMode == 32){
			// Convert image to GRAYSCALE
			newImg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int rgb = bf_img.getRGB(x, y);
					int r = (rgb & 0x00ff0000) >> 16;
					int g = (rgb & 0x0000ff00) >> 8;
					int b = rgb & 0x000000ff;
					// Mode 32 uses weighted luminance; for example, (200,100,30) gives
					// 42.5+71.54+2.16 = 116.2, which truncates to 116.
					int grayLevel = (int) (0.2125 * r + 0.7154 * g + 0.0721 * b);
					int gray = (grayLevel << 16) + (grayLevel << 8) + grayLevel;
					rgb = rgb & 0xff000000 | gray;
					newImg.setRGB(x, y, rgb);
				}
			}
			return newImg;
		}else if(colorMode == 11 ){
			// Mode 11 lets Java2D convert to the standard gray color space.
			ColorSpace grayColorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
			ColorConvertOp grayOp = new ColorConvertOp(grayColorSpace, null);

			newImg = grayOp.filter(bf_img, null);
		}
		return newImg;
	}
	
    /**
     * Works on a copy of the raster, so the caller's image is not changed, and reads only band 0,
     * so the input should have equal gray channels as mode 32 gives. The output is
     * TYPE_BYTE_BINARY, where sample 0 is black and 1 is white.
     */
    private static BufferedImage ditherFloydSteinberg (BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int fsThreshold = 127;
        BufferedImage ditheredImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
        WritableRaster inRaster = image.copyData(null);
        WritableRaster outRaster = ditheredImage.getRaster();
        float oldPixel, newPixel, quantError;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                oldPixel = inRaster.getSample(x, y, 0);
                // A value of 100 becomes black with error 100, so the right neighbour gains
                // 7/16*100 = 43.75, which rounds to 44 before clamping.
                if (oldPixel < fsThreshold) {
                    newPixel = 0;
                    outRaster.setSample(x, y, 0, 0);
                } else {
                    newPixel = 255;
                    outRaster.setSample(x, y, 0, 1);
                }
                quantError = oldPixel - newPixel;
                // Error is spread only from interior pixels; pixels on the outer rows and columns
                // are thresholded, but their error is dropped.
                if (x > 0 && y > 0 && x < width - 1 && y < height - 1) {
                    inRaster.setSample(x + 1, y + 0, 0, clampPixel(inRaster.getSample(x + 1, y + 0, 0) + 7 / 16.0f * quantError));
                    inRaster.setSample(x - 1, y + 1, 0, clampPixel(inRaster.getSample(x - 1, y + 1, 0) + 3 / 16.0f * quantError));
                    inRaster.setSample(x + 0, y + 1, 0, clampPixel(inRaster.getSample(x + 0, y + 1, 0) + 5 / 16.0f * quantError));
                    inRaster.setSample(x + 1, y + 1, 0, clampPixel(inRaster.getSample(x + 1, y + 1, 0) + 1 / 16.0f * quantError));
                }
            }
        }
        return ditheredImage;
    }
    

    
    /**
     * The input holds w*h ARGB pixels in row-major order. Using (w-1)/w2 and (h-1)/h2 as step
     * ratios keeps every sampled x and y below w-1 and h-1, so index+1 and index+w+1 stay in
     * bounds. Each channel is blended from the four neighbours by the fractions x1 and y1; with
     * x1=0.25 and y1=0 the result is 0.75a+0.25b. The result is truncated, and alpha is forced to
     * opaque.
     */
    public static int[] resizeBilinear(int[] pixels, int w, int h, int w2, int h2) {
    	int[] temp = new int[w2*h2] ;
    	int a, b, c, d, x, y, index ;
    	float x_ratio = ((float)(w-1))/w2 ;
    	float y_ratio = ((float)(h-1))/h2 ;
    	float x1, y1, blue, red, green ;
    	int offset = 0 ;
    	for (int i=0;i<h2;i++) {
    		for (int j=0;j<w2;j++) {
    			x = (int)(x_ratio * j) ;
    			y = (int)(y_ratio * i) ;
    			x1 = (x_ratio * j) - x ;
    			y1 = (y_ratio * i) - y ;
    			index = y*w+x ;                
    			a = pixels[index] ;
    			b = pixels[index+1] ;
    			c = pixels[index+w] ;
    			d = pixels[index+w+1] ;

    	        // blue element
    	        // Yb = Ab(1-w)(1-h) + Bb(w)(1-h) + Cb(h)(1-w) + Db(wh)
    			blue = (a&0xff)*(1-x1)*(1-y1) + (b&0xff)*(x1)*(1-y1) + 
    					(c&0xff)*(y1)*(1-x1) + (d&0xff)*(x1*y1);

    	        // green element
    	        // Yg = Ag(1-w)(1-h) + Bg(w)(1-h) + Cg(h)(1-w) + Dg(wh)
				green = ((a>>8)&0xff)*(1-x1)*(1-y1) + ((b>>8)&0xff)*(x1)*(1-y1) + 
    					((c>>8)&0xff)*(y1)*(1-x1) + ((d>>8)&0xff)*(x1*y1);

    	        // red element
    	        // Yr = Ar(1-w)(1-h) + Br(w)(1-h) + Cr(h)(1-w) + Dr(wh)
				red = ((a>>16)&0xff)*(1-x1)*(1-y1) + ((b>>16)&0xff)*(x1)*(1-y1) + 
    					((c>>16)&0xff)*(y1)*(1-x1) + ((d>>16)&0xff)*(x1*y1);

    			temp[offset++] = 
    					0xff000000 | ((((int)red)<<16)&0xff0000) | 
    					((((int)green)<<8)&0xff00) | 
    					((int)blue) ;
    		}
    	}
    	    return temp ;
    	 }
    /**
     * Uses the same math as the array version but reads through getRGB, so w and h must not exceed
     * src's size, or the x+1 and y+1 reads throw. The result keeps src's type.
     */
    public static BufferedImage resizeBilinear(BufferedImage src, int w, int h, int w2, int h2) {
    	BufferedImage temp = new BufferedImage(w2, h2, src.getType()) ;

    	int a, b, c, d, x, y;
    	float x_ratio = ((float)(w-1))/w2 ;
    	float y_ratio = ((float)(h-1))/h2 ;
    	float x1, y1, blue, red, green ;
    	for (int i=0;i<h2;i++) {
    		for (int j=0;j<w2;j++) {
    			x = (int)(x_ratio * j) ;
    			y = (int)(y_ratio * i) ;
    			x1 = (x_ratio * j) - x ;
    			y1 = (y_ratio * i) - y ;
    			a = src.getRGB(x, y);
    			b = src.getRGB(x+1, y);
    			c = src.getRGB(x, y+1);
    			d = src.getRGB(x+1, y+1);

    	        // blue element
    	        // Yb = Ab(1-w)(1-h) + Bb(w)(1-h) + Cb(h)(1-w) + Db(wh)
    			blue = (a&0xff)*(1-x1)*(1-y1) + (b&0xff)*(x1)*(1-y1) + 
    					(c&0xff)*(y1)*(1-x1) + (d&0xff)*(x1*y1);

    	        // green element
    	        // Yg = Ag(1-w)(1-h) + Bg(w)(1-h) + Cg(h)(1-w) + Dg(wh)
				green = ((a>>8)&0xff)*(1-x1)*(1-y1) + ((b>>8)&0xff)*(x1)*(1-y1) + 
    					((c>>8)&0xff)*(y1)*(1-x1) + ((d>>8)&0xff)*(x1*y1);

    	        // red element
    	        // Yr = Ar(1-w)(1-h) + Br(w)(1-h) + Cr(h)(1-w) + Dr(wh)
				red = ((a>>16)&0xff)*(1-x1)*(1-y1) + ((b>>16)&0xff)*(x1)*(1-y1) + 
    					((c>>16)&0xff)*(y1)*(1-x1) + ((d>>16)&0xff)*(x1*y1);

    			temp.setRGB(j,i,
    					0xff000000 | ((((int)red)<<16)&0xff0000) | 
    					((((int)green)<<8)&0xff00) | 
    					((int)blue)) ;
    		}
    	}
    	    return temp;
    	 }    
    
    /**
     * scale is a percentage change in contrast around mid-gray, and offset shifts brightness from
     * 128. With scale 20 and offset 0, the factor is 1.2; input 200 gives 72*1.2+128.5 = 214.9,
     * which becomes 214, and inputs above about 234 clip to 255.
     */
    public static BufferedImage LookupTable(BufferedImage image, int offset, float scale) {
		scale = ((float)(100+scale))/100;
		offset = 128+offset; 
		byte[] data = new byte[256];
		for (int i = 0; i < data.length; i++) {
			float ff = (i-128) * scale + offset + .5f;
			data[i] = (byte) (int) Math.max(0.0f, Math.min(255.0f, ff));
		}
		// The end entries are pinned to 0 and 255 (stored as byte -1) whatever the scale and
		// offset, so pure black and pure white always map to themselves.
		data[0] = 0;
		data[255] = (byte) -1;
		ByteLookupTable table = new ByteLookupTable(0, data);
		LookupOp op = new LookupOp(table, null);

		BufferedImage dest = new BufferedImage(image.getWidth(), image.getHeight(), image.getType());
		op.filter(image, dest);
		
		return dest;
    }
	
    
	
	
	
	/**
	 * Get Image filename, stripping a leading "file:" URI prefix
	 */
	protected static String getFilename(String uriImagePath) {
		String imagePath = uriImagePath;
		String prefix = "file:";
		String prefixForWindow = "file:/";
		// The match ignores case. A path shorter than five characters makes substring throw, and a
		// null path throws before any check.
		if (uriImagePath.substring(0, prefix.length()).equalsIgnoreCase(prefix))
		{	
			// On Linux only "file:" is removed, so "file:/home/a.png" gives "/home/a.png". On any
			// other system "file:/" is removed, so "file:/C:/a.png" gives "C:/a.png".
			if (SystemUtils.IS_OS_LINUX){
				imagePath = uriImagePath.substring(prefix.length(), uriImagePath.length());
			}
			else {
				imagePath = uriImagePath.substring(prefixForWindow.length(), uriImagePath.length());
			}
		}
		
		return imagePath;
	}


	
	
	/**
	 * Here scaling comes before the gray conversion. A dithered result is TYPE_BYTE_BINARY, and a
	 * plain one is gray TYPE_INT_RGB. If no ImageIO reader recognizes the file, read returns null
	 * and scaleToWidth then throws NullPointerException.
	 */
	public static BufferedImage getProcessImage(String imagePath, int printWidth, boolean dithFlag) throws IOException{
		File file = new File(getFilename(imagePath));
		BufferedImage image=null;
		BufferedImage gImage = null;
		if(dithFlag == true){
			//Dithering
			image = ImageIO.read(file);
			image = scaleToWidth(image,printWidth);
			gImage = ditherFloydSteinberg(convertColorMode(image, 32));
		}else{
			image = ImageIO.read(file); 		//read origin file 
			image = scaleToWidth(image,printWidth);
			gImage = convertColorMode(image, 32);
		}
		
		return gImage;
	}

	
	
	/**
	 * Steps run in this order: brightness, gray conversion, optional dithering, a second gray
	 * pass, then scaling. The second pass turns the binary dither output back into TYPE_INT_RGB
	 * with 0 or 255 channels before it is scaled.
	 */
	public static BufferedImage getProcessImage(String imagePath, int printWidth               
												,int dither            
												,int ColorMode         
												,int Brightness        
	) throws IOException{
    	float scaleFactor = 1.0f;
		File file = new File(getFilename(imagePath));
		BufferedImage srcImage = ImageIO.read(file);
		BufferedImage image = srcImage;
		BufferedImage gImage = null;
		if( Brightness != 0){	// Brightness == 0 keeps the original
			// Brightness is a RescaleOp offset with factor 1 on a fresh read, so srcImage is left
			// untouched; Brightness -30 lowers each channel by 30, clipped at 0.
			image =  ImageIO.read(file);
			image = rescaleImage(image,scaleFactor,Brightness);
		}

		// ColorMode 1 takes precedence, so dithering is skipped even when dither is 1.
		if (ColorMode == 1 ){
			// GrayScale Image		
			gImage = scaleToWidth(convertColorMode(image, 32), printWidth);
		}else	if(dither == 1 ){	
			// Dithering
			gImage = scaleToWidth(convertColorMode(ditherFloydSteinberg(convertColorMode(image, 32)), 32), printWidth);
		}else{
			// AVERAGE
			gImage =  scaleToWidth(convertColorMode(image, 32), printWidth);
		}
		return gImage;
	}
	
	
	/**
	 * Runs the same pipeline as the four-argument overload, then hands the result to
	 * splitIntoStrips; an ImageHeight of 0 returns a one-element array.
	 */
	public static BufferedImage[] getProcessImage(String imagePath, int printWidth               
												,int dither            
												,int ColorMode         
												,int Brightness
												,int ImageHeight
	) throws IOException{
    	float scaleFactor = 1.0f;
		File file = new File(getFilename(imagePath));
		BufferedImage srcImage = ImageIO.read(file);
		BufferedImage image = srcImage;
		BufferedImage gImage = null;
		if( Brightness != 0){	// Brightness == 0 keeps the original
			image =  ImageIO.read(file);
			image = rescaleImage(image,scaleFactor,Brightness);
		}

		if (ColorMode == 1 ){
			// GrayScale Image		
			gImage = scaleToWidth(convertColorMode(image, 32), printWidth);
		}else	if(dither == 1 ){	
			// Dithering
			gImage = scaleToWidth(convertColorMode(ditherFloydSteinberg(convertColorMode(image, 32)), 32), printWidth);
		}else{
			// AVERAGE
			gImage =  scaleToWidth(convertColorMode(image, 32), printWidth);
		}
		return splitIntoStrips(gImage, ImageHeight);
	}
	/**
	 * Counts strips by rounding up; a height of 250 with splitHeight 100 gives 3 strips of 100,
	 * 100 and 50 rows. getSubimage shares the parent's raster, so the strips are views, not
	 * copies.
	 */
	private static BufferedImage[] splitIntoStrips(BufferedImage image, int splitHeight){
		BufferedImage[] bufImage = null;
		if(splitHeight == 0){
			bufImage = new BufferedImage[1];
			bufImage[0] = image; 
		}else{
			int height = image.getHeight();
			int stripNum = (int)(height / splitHeight) + ((height % splitHeight == 0) ? 0 : 1 );  
			int leftH = height;
			bufImage = new BufferedImage[stripNum];
			for(int s = 0; s < stripNum; s++){
				int h = splitHeight;
				if(leftH < splitHeight)h = leftH;
				bufImage[s] = image.getSubimage(0, s*splitHeight, image.getWidth(), h);

				// leftH can go negative after the last strip, but the loop ends before it is read
				// again.
				leftH = leftH - splitHeight;
			}
		}
		return bufImage;
	}

}
