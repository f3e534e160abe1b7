/*
 * Loads an image file, scales it to a printer-friendly width, converts it to gray and can reduce
 * it to one bit per pixel. getProcessImage drives the chain: getFilename strips a "file:" prefix,
 * ImageIO reads the file, getScaleImage resizes it, getGrayImage applies a luminance formula, and
 * getDitheringImage runs only when dithering is requested. Every helper is static and returns a
 * new image.
 */
package com.bixolon.jpos.services.printers.command;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.lang.SystemUtils;

public class ImageUtil {

  /**
   * Selectors for getGrayImage; getProcessImage only ever passes TYPE_LUMINOUS, and a value
   * matching none of them makes getGrayImage return null.
   */
  private static final int TYPE_BYTE_GRAY_SCALE = 1;
  private static final int TYPE_COLOR_SPACE_CS = 11;
  private static final int TYPE_RGB_AVR = 31;
  private static final int TYPE_LUMINOUS = 32;
  
  
  /**
   * Rounds to the nearest int and pins it into 0..255 so diffused error cannot push a sample out
   * of 8-bit range, e.g. 270.4 becomes 255 and -3.6 becomes 0.
   */
  private static int clamp(float value) {
    return Math.min(Math.max(Math.round(value), 0), 255);
  }

  // Static Image and Scale
  private static BufferedImage getScaleImage(BufferedImage originScaleImage, int width) {
    // Returns null for width 0 or any negative value other than -11.
    BufferedImage newScaleImage = null;

    // A positive width scales the image proportionally to that width, then rounds the canvas width
    // up to a multiple of 8. Example: a 200x100 image with width 384 gives scale 1.92 and a
    // 384x192 canvas; a 300-wide image with width 500 gets a 504-wide canvas whose four extra
    // columns stay white from the fill.
    if (width > 0) {
      //Check scalable
      double scale = 0;
      int imageWidth = 0;
      int imageHeight = 0;
      AffineTransform affineTransform = null;
      Graphics2D graphics2D = null;

      scale = (double) width / (double) originScaleImage.getWidth();
      imageWidth = (int) ((double) originScaleImage.getWidth() * scale);
      imageWidth = ((imageWidth % 8) == 0) ? imageWidth : (((imageWidth / 8) + 1) * 8);
      imageHeight = (int) ((double) originScaleImage.getHeight() * scale);

      // TYPE_CUSTOM cannot be passed to the BufferedImage constructor, so such images are redrawn
      // into ARGB.
      newScaleImage = new BufferedImage(imageWidth, imageHeight,
          (originScaleImage.getType() == BufferedImage.TYPE_CUSTOM) ? BufferedImage.TYPE_INT_ARGB
              : originScaleImage.getType());

      affineTransform = new AffineTransform();
      affineTransform.scale(scale, scale);
      graphics2D = newScaleImage.createGraphics();
      // The white fill makes any area the scaled drawing does not cover, such as the padded
      // columns, print as blank.
      graphics2D.setColor(Color.WHITE);
      graphics2D.fillRect(0, 0, imageWidth, imageHeight);
      graphics2D.drawImage(originScaleImage, affineTransform, null);
      graphics2D.dispose();
    } else if (width == -11) {
      // Round the image width up to a multiple of 8
      if (originScaleImage.getWidth() % 8 == 0)
        newScaleImage = originScaleImage;
      else {
        // Example: 203 wide gives 203/8 = 25, one more for the remainder, 26 × 8 = 208, and the
        // height is scaled by 208/203 too. Unlike the positive branch, no white fill is drawn
        // first, and an image already a multiple of 8 wide is returned itself.
        width = originScaleImage.getWidth() / 8;
        if (originScaleImage.getWidth() % 8 != 0)
          width++;
        width *= 8;

        double scale = 0;
        int imageWidth = 0;
        int imageHeight = 0;
        AffineTransform affineTransform = null;
        Graphics2D graphics2D = null;

        scale = (double) width / (double) originScaleImage.getWidth();
        imageWidth = width;
        imageHeight = (int) ((double) originScaleImage.getHeight() * scale);

        newScaleImage = new BufferedImage(imageWidth, imageHeight, (originScaleImage.getType() == BufferedImage.TYPE_CUSTOM) ? BufferedImage.TYPE_INT_ARGB : originScaleImage.getType());

        affineTransform = new AffineTransform();
        affineTransform.scale(scale, scale);
        graphics2D = newScaleImage.createGraphics();
        graphics2D.drawImage(originScaleImage, affineTransform, null);
        graphics2D.dispose();
      }
    }
    return newScaleImage;
  }

  // Image To Gray
  private static BufferedImage getGrayImage(BufferedImage oriImage, int type) {
    // TYPE_BYTE_GRAY_SCALE lets Java2D draw into a byte-gray image; TYPE_RGB_AVR and TYPE_LUMINOUS
    // compute one gray level per pixel and write it to all three channels of an ARGB image,
    // keeping alpha; TYPE_COLOR_SPACE_CS converts through ColorConvertOp into the gray color
    // space.
    int width = oriImage.getWidth();
    int height = oriImage.getHeight();

    BufferedImage toImage = null;
    if (type == TYPE_BYTE_GRAY_SCALE) {
      toImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
      Graphics2D toGraphics2D = (Graphics2D) toImage.getGraphics();
      toGraphics2D.drawImage(oriImage, 0, 0, null);
    } else if (type == TYPE_RGB_AVR) {
      toImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      for (int i = 0; i < width; i++) {
        for (int j = 0; j < height; j++) {
          int eachRGB = oriImage.getRGB(i, j);
          // Alpha stays in its top-byte position so it can be OR-ed straight back in.
          int alpha = (eachRGB & 0xff000000);
          int red = (eachRGB & 0xff0000) >> 16;
          int green = (eachRGB & 0xff00) >> 8;
          int blue = (eachRGB & 0xff);
          // Plain mean of the channels; e.g. pure red (255,0,0) gives 85.
          int newRGB = ((red + green + blue) / 3);
          int eachNewRGB = alpha | (newRGB << 16) | (newRGB << 8) | newRGB;
          toImage.setRGB(i, j, eachNewRGB);
        }
      }
    } else if (type == TYPE_LUMINOUS) {
      toImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
      for (int j = 0; j < height; j++) {
        for (int i = 0; i < width; i++) {
          int eachRGB = oriImage.getRGB(i, j);
          int alpha = (eachRGB & 0xff000000);
          int red = (eachRGB & 0xff0000) >> 16;
          int green = (eachRGB & 0xff00) >> 8;
          int blue = (eachRGB & 0xff);
          // The weights sum to 1.0, so the result stays within 0..255; the cast truncates, e.g.
          // pure red gives 54.1875 and becomes 54.
          double red2 = (double) red * 0.2125;
          double green2 = (double) green * 0.7154;
          double blue2 = (double) blue * 0.0721;
          int newRGB = (int) (red2 + green2 + blue2);

          int eachNewRGB = alpha | (newRGB << 16) | (newRGB << 8) | newRGB;
          toImage.setRGB(i, j, eachNewRGB);
        }
      }
    } else if (type == TYPE_COLOR_SPACE_CS) {
      ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
      ColorConvertOp op = new ColorConvertOp(cs, null);
      toImage = op.filter(oriImage, null);
    }
    return toImage;
  }

  // Image Dithering
  private static BufferedImage getDitheringImage(BufferedImage inputImage) {
    // Floyd–Steinberg error diffusion into a one-bit image: each sample is thresholded at 127 and
    // its error is pushed onto unvisited neighbours with weights 7/16, 3/16, 5/16 and 1/16.
    int w = inputImage.getWidth();
    int h = inputImage.getHeight();
    BufferedImage outputImage = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
    // Works on a copy of the raster because the diffused error is written back into the input
    // samples.
    WritableRaster input = inputImage.copyData(null);
    WritableRaster output = outputImage.getRaster();
    int threshold = 127;
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        // Reads band 0 only; the gray converters put the same value in every color band.
        float value = input.getSample(x, y, 0);
        float error;
        // Example: 100 becomes sample 0 with error 100, so the right neighbour gains 43.75; 200
        // becomes 1 with error -55.
        if (value < threshold) {
          output.setSample(x, y, 0, 0);
          error = value;
        } else {
          output.setSample(x, y, 0, 1);
          error = value - 255;
        }
        // Error is diffused only from interior pixels; pixels on the outer rows and columns are
        // thresholded but pass nothing on.
        if ((x > 0) && (y > 0) && (x < w - 1) && (y < h - 1)) {
          value = input.getSample(x + 1, y, 0);
          input.setSample(x + 1, y, 0, clamp(value + (7f / 16) * error));
          value = input.getSample(x - 1, y + 1, 0);
          input.setSample(x - 1, y + 1, 0, clamp(value + (3f / 16) * error));
          value = input.getSample(x, y + 1, 0);
          input.setSample(x, y + 1, 0, clamp(value + (5f / 16) * error));
          value = input.getSample(x + 1, y + 1, 0);
          input.setSample(x + 1, y + 1, 0, clamp(value + (1f / 16) * error));
        }
      }
    }
    return outputImage;
  }

  /**
   * A leading "file:" is removed: five characters on Linux ("file:/tmp/a.bmp" gives "/tmp/a.bmp"),
   * six elsewhere ("file:/C:/a.bmp" gives "C:/a.bmp"). The name needs at least five characters or
   * substring throws.
   */
  protected static String getFilename(String fileName) {
    String retFilename = fileName;
    if (fileName.substring(0, 5).equalsIgnoreCase("file:")) {
      if (SystemUtils.IS_OS_LINUX) {
        retFilename = fileName.substring(5, fileName.length());
      } else
        retFilename = fileName.substring(6, fileName.length());
    }

    return retFilename;
  }

  /**
   * width follows getScaleImage's rules (a positive target width or -11); an IOException from
   * reading the file propagates to the caller.
   */
  public static BufferedImage getProcessImage(String fileName, int width, boolean isDithering) 
                                                                              throws IOException {
    File bitmapFile = new File(getFilename(fileName));

    if (isDithering) {
      //Scale Gray Dithering 
      return getDitheringImage(getGrayImage(getScaleImage(ImageIO.read(bitmapFile), width),
          TYPE_LUMINOUS));
    } else {
      //Scale Gray
      return getGrayImage(getScaleImage(ImageIO.read(bitmapFile), width), TYPE_LUMINOUS);
    }
  }

}
