package ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/** Factory for small bar images showing a value in a range,
	with an optional caption. */
public class BarImageFactory {

	/**
	 * Static methods only; no instances.
	 */
	private BarImageFactory() {}

	/**
	 * Bar from 0 to 100 filled with blue over a white background.
	 */
	public static Image createBarImage(int value, String labelText) {
		return renderBarImage(null,
				new java.awt.Color(0xFFFFFF),
				new java.awt.Color(0x758EC5),
				0,
				100,
				value,
				labelText,
				true);
	}
	public static Image renderBarImage(
			// font
			Font font,
			// foreground color
			Color fore,
			// background color
			Color back,
			// minumal value
			int min,
			// maximal value
			int max,
			// currrent value
			int current,
			// caption text
			String labelText,
			// horizontal orientation
			boolean isHorizontal) {
		// Fixed image size: 255 by 16 pixels.
		int width = 0xFF;
		int height = 0x10;
		// Black is used for the border lines of both bar parts.
		Color color = new Color(0);
		// The image has an alpha channel.
		Image bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics bufferedGraphics = null;
		try {
			bufferedGraphics = 
					bufferedImage.getGraphics();
			bufferedGraphics.clearRect(0, 0, width, height);
			// Scales the value into pixels. With 0..100, value 50 and a horizontal bar: 50 * 254 /
			// 100 = 127. max must differ from min, otherwise the division throws
			// ArithmeticException.
			int area = current - min;
			area *= isHorizontal ? width - 1 : height - 1;
			area /= max - min;
			// draws graphics
			// filled part of the bar
			drawBevelBox(bufferedGraphics,
					0,
					0,
					isHorizontal ? area : width,
					isHorizontal ? height : area,
					color,
					back,
					true,
					true,
					isHorizontal,
					!isHorizontal,
					true);
			// rest of the bar
			drawBevelBox(bufferedGraphics,
					isHorizontal ? area : 0,
					isHorizontal ? 0 : area,
					isHorizontal ? width - area : width,
					isHorizontal ? height : height - area,
					color,
					fore,
					true,
					true,
					true,
					true,
					true);
			// draws caption
			if (labelText != null && labelText.length() > 0) {
				// The band from 0 to area is the filled part, where the caption is drawn a second
				// time in the other color.
				drawLabel(bufferedGraphics,
				// coordinates
						0,
						0,
						// geometry
						width,
						height,
						// cut bounds
						0,
						area,
						// orientation
						isHorizontal,
						// caption
						labelText,
						font,
						// text colors
						back,
						fore);
			}
		} finally {
			// flush resources and destroy drawing context immediately
			if (bufferedGraphics != null) {
				// Disposed in finally so the context is released even when drawing throws.
				bufferedGraphics.dispose();
			}
		}
		return bufferedImage;
	}

	private static void drawBevelBox(final Graphics gr,
			int x,
			int y,
			int width,
			int height,
			final Color border,
			final Color fill,
			final boolean topEdge,
			final boolean leftEdge,
			boolean bottomEdge,
			boolean rightEdge,
			// not used
			boolean reserved) {
		// A value at or beyond a bar end gives one part no size; such a box is skipped.
		if (width <= 0 || height <= 0)
			return;
		gr.setColor(border);
		if (topEdge) {
			gr.drawLine(x + width - 1, y, x, y);
			// Every edge drawn takes one pixel from the box; it stops once nothing is left to
			// fill.
			y++;
			if (--height <= 0)
				return;
		}
		if (leftEdge) {
			gr.drawLine(x, y, x, y + height - 1);
			x++;
			if (--width <= 0)
				return;
		}
		if (bottomEdge) {
			gr.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
			if (--height <= 0)
				return;
		}
		if (rightEdge) {
			gr.drawLine(x + width - 1, y + height - 1, x + width - 1, y);
			if (--width <= 0)
				return;
		}
		// The fill covers only the inside left after the edge lines.
		gr.setColor(fill);
		gr.fillRect(x, y, width, height);
	}
    
    /** Draws a text label in one color and draws it again in a second color
        clipped to the given band. */
	private static void drawLabel(
			// Label canvas where the label has to be drawn
			final Graphics gr,
            // Standard label area rectangle.
            // left geometry coordinate
            final int x,
            // top geometry coordinate
			final int y,
            // bounds width
			final int width,
            // bounds height            
			final int height,
			// left or top line of the clip
			final int bound1,
            // extent of the clip
			final int bound2,
			// orientation of the label
			final boolean horizontal,
			// text
			final String text,
			// font
			final Font font,
			// text color outside the clip
			final Color outsideColor,
			// text color inside the clip
			final Color insideColor) {
		// Nothing is drawn on a context that is not a Graphics2D.
		if (gr instanceof Graphics2D){
            Graphics2D gr2 = (Graphics2D)gr;
			String s = text;
			// The caller's clip is saved here and restored at the end, along with the font.
			Rectangle visibleArea = gr.getClipBounds();
			Font oldFont = gr.getFont();
			// creating the font
			Font newFont = font != null 
				? font : new Font("SansSerif", Font.PLAIN, 12);
			gr2.setFont(newFont);

			Point p = textPosition(newFont, s,
					x, y, width, height, horizontal);
			if (horizontal)
            {
				// First pass over the whole bar; the second pass is clipped to the filled part, so
				// the text contrasts with the bar under every letter.
				drawText(gr2, s,
						// coordinates
                       p.x, p.y,
                       outsideColor);
                gr2.setClip(bound1,y,bound2,height);
				drawText(gr2, s,
						// coordinates
                       p.x, p.y,
                       insideColor);
            } else {
				// vertical text
				gr2.setColor(outsideColor);
				// Rotated by 90 degrees so the text runs along a vertical bar.
				gr2.setFont(
					         newFont.deriveFont(
				                AffineTransform.getRotateInstance(Math.PI / 2)));
				Point p1 = textPosition(newFont, s,
						x, y, width, height, horizontal);
				drawText(gr2, s,
						// coordinates
                       p1.x, p1.y,
                       outsideColor);
				gr2.setColor(insideColor);
                // clipRect keeps the clip inside the current one, as setClip does in the
                // horizontal branch.
                gr2.clipRect(x,bound1,width,bound2);
				drawText(gr2, s,
						// coordinates
                       p1.x, p1.y,
                       insideColor);
            }
            gr2.setClip(visibleArea);
			gr2.setFont(oldFont);
		}
	}

	/**
	 * Returns the baseline start that centers the text. Horizontal, width 255, text 40 wide: x =
	 * 127 - 20 = 107 (integer halves).
	 */
	protected static Point textPosition(
			// font
			final Font font,
			// drawing text 
			final String text,
			// left geomety coordinate 
			final int x,
			// top geometry coordinate 
			final int y,
		    // drawing area width
			final int width,
		    // drawing area height
			final int height,
			// orientation of the label
			final boolean horizontal) {
        Point p=null;
		//calculating offset
		Toolkit tk=Toolkit.getDefaultToolkit();
		FontMetrics fm=tk.getFontMetrics(font);
		int length=fm.stringWidth(text);
		
		if (horizontal) {
			// centering text in the visible area
			p=new Point(x + Math.round(width / 2 - length / 2),
                (height + fm.getAscent() 
                - fm.getLeading() - fm.getDescent()) / 2);
		} else {
			// centering the text
            p=new Point((width - fm.getAscent() 
	             + fm.getLeading() + fm.getDescent()) / 2,
				y + Math.round(height / 2 - length / 2));
		}
		return p;
	}

	/** Draws the text at the given location in the given color.
		@param gr	AWT drawing context
		@param s		text to display
		@param x, y	text location
       @param c      current text color   */
	public static void drawText(
			// drawing context
			final Graphics gr,
			// text
			final String s,
			// left coordinate
			final int x,
			// bottom coordinate
			final int y,
			// current text color
			final Color c) {
		if (s !=null && s.length() > 0) {
			final Graphics2D gr2d = (Graphics2D)gr;
			if (gr2d != null) {
				// draws the text
				TextLayout tl = new TextLayout(s, gr2d.getFont(), 
						new FontRenderContext(null, false, false));
				gr2d.setColor(c);
				tl.draw(gr2d, x, y);
			} else {
                // plain Graphics fallback
				gr.setColor(c);
				gr.drawString(s, x, y);
			}
		}
	}

} // BarImageFactory class end;
