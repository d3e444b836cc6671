import app.media.GraphicsCanvas;

// Despite its name, the translucent panel drawn behind dialogues: a block of ARGB pixels drawn with drawRgb.
public class AudioController {
	private int[] pixels;
	private int width;
	private int height;
	private int alpha = 150;
	private int color = 0x0000ff;

	public void init(int w, int h) {
		setSize(w, h);
	}

	public void setSize(int w, int h) {
		if (pixels != null && w == width && h == height) return;
		width = w;
		height = h;
		pixels = new int[w * h];
		fill();
	}

	// alpha 0..255 of the panel, and its colour as 0xRRGGBB
	public void setAlpha(int a, int rgb) {
		if (a == alpha && rgb == color) return;
		alpha = a;
		color = rgb;
		fill();
	}

	private void fill() {
		if (pixels == null) return;
		int argb = (alpha & 0xff) << 24 | (color & 0xffffff);
		for (int i = 0; i < pixels.length; i++) pixels[i] = argb;
	}

	public void draw(GraphicsCanvas g, int x, int y, int w, int h) {
		if (pixels == null) return;
		g.drawRgb(pixels, 0, width, x, y, Math.min(w, width), Math.min(h, height), true);
	}

	public void release() {
		pixels = null;
	}
}
