/*
 * Draws a bordered panel of any size from one template image. The image splits into fixed border
 * strips given by the frame sizes and a center tile; make repeats the edge strips and center tile
 * to fill the target, with corners drawn once. Templates live in a static table by name so menu
 * skins can look them up. The template image and frame sizes must be set before make is called.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class korImageTemplate {

	private int frame_left;
	private int frame_right;
	private int frame_top;
	private int frame_bottom;

	private boolean use_basecolor;
	private int base_color;
	
	private Image template;
	
	/**
	 * Created by the first register call, so remove and getTemplate expect a register call first.
	 */
	static Hashtable temps;
	
	public static void register(String id_name, korImageTemplate _template) {
		if (temps == null) temps = new Hashtable();
		temps.put(id_name, _template);
	}
	
	public static void remove(String id_name) {
		temps.remove(id_name);
	}
	
	public static korImageTemplate getTemplate(String id_name) {
		return (korImageTemplate) temps.get(id_name);
	}
	
	public void setFrameSizes(int left, int top, int right, int bottom) {
		frame_left = left;
		frame_top = top;
		frame_right = right;
		frame_bottom = bottom;
	}
	
	public int getFrameLeft() {
		return frame_left;
	}
	
	public int getFrameTop() {
		return frame_top;
	}
	
	public int getFrameRight() {
		return frame_right;
	}

	public int getFrameBottom() {
		return frame_bottom;
	}
	
	/**
	 * Width of the repeatable center tile, the template width minus both side borders: 24 - (8 +
	 * 8) = 8. Returns 0 when no template is set.
	 */
	public int getTileWidth() {
		if (template == null) return 0;
		return template.getWidth() - (frame_left + frame_right);
	}
	
	public int getTileHeight() {
		if (template == null) return 0;
		return template.getHeight() - (frame_top + frame_bottom);
	}
	
	public void setBaseColor(int color) {
		base_color = color;
		use_basecolor = true;
	}

	public void setTemplateImage(Image source_image) {
		template = source_image;
	}
	
	public void make(Image dest_image) {
		make(dest_image.getGraphics(), dest_image.getWidth(), dest_image.getHeight());
	}
	
	public void make(Graphics g, int w, int h) {
		// Each piece is drawn by clipping to its destination cell and placing the whole template
		// so the wanted source region falls under the clip. src_right and src_bottom are where the
		// right and bottom borders start in the template.
		int tile_w = template.getWidth() - (frame_left + frame_right);
		int tile_h = template.getHeight() - (frame_top + frame_bottom);
		int src_left = 0;
		int src_real_left = frame_left;
		int src_right = frame_left + tile_w;
		int src_top = 0;
		int src_real_top = frame_top;
		int src_bottom = frame_top + tile_h;
		// Where the right and bottom borders begin on the target: for w = 40 and frame_right = 8,
		// destx2 is 32.
		int destx2 = w - frame_right;
		int desty2 = h - frame_bottom;
		
		if (use_basecolor) {
			g.setColor(base_color);
			g.fillRect(0, 0, w, h);
		}

		// topleft
		g.setClip(0, 0, frame_left, frame_top);
		g.drawImage(template, src_left, src_top, Graphics.LEFT | Graphics.TOP);

		// top
		if (tile_w > 0) {
			// The tile_w > 0 guard avoids a zero step. The last tile may reach past destx2; the
			// top-right corner drawn next covers that overrun.
			for (int i = frame_left ; i < destx2 ; i += tile_w) {
				g.setClip(i, 0, tile_w, frame_top);
				g.drawImage(template, i - src_real_left, src_top, Graphics.LEFT | Graphics.TOP);
			}
		}
			
		// topright
		g.setClip(destx2, 0, frame_right, frame_top);
		g.drawImage(template, destx2 - src_right, src_top, Graphics.LEFT | Graphics.TOP);
			
		// body
		if (tile_h > 0) {
			for (int j = frame_top ; j < desty2 ; j += tile_h) {
				// left
				g.setClip(0, j, frame_left, tile_h);
				g.drawImage(template, src_left, j - src_real_top, Graphics.LEFT | Graphics.TOP);
				if (tile_w > 0) {
					// body
					for (int i = frame_left ; i < destx2 ; i += tile_w) {
						g.setClip(i, j, tile_w, tile_h);
						g.drawImage(template, i - src_real_left, j - src_real_top, Graphics.LEFT | Graphics.TOP);
					}
				}
				// right
				g.setClip(destx2, j, frame_right, tile_h);
				g.drawImage(template, destx2 - src_right, j - src_real_top, Graphics.LEFT | Graphics.TOP);
			}
		}

		// With no bottom border every clip in this row would be empty, so the row is skipped.
		if (frame_bottom > 0) {
			// bottomleft
			g.setClip(0, desty2, frame_left, frame_bottom);
			g.drawImage(template, src_left, desty2 - src_bottom, Graphics.LEFT | Graphics.TOP);

			// bottom
			if (tile_w > 0) {
				for (int i = frame_left ; i < destx2 ; i += tile_w) {
					g.setClip(i, desty2, tile_w, frame_bottom);
					g.drawImage(template, i - src_real_left, desty2 - src_bottom, Graphics.LEFT | Graphics.TOP);
				}
			}

			// bottomright
			g.setClip(destx2, desty2, frame_right, frame_bottom);
			g.drawImage(template, destx2 - src_right, desty2 - src_bottom, Graphics.LEFT | Graphics.TOP);
		}
		
	}
	
}
