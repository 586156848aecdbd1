// Stand-in for GeckoLib's Color: an ARGB colour.
package software.bernie.geckolib.util;

public final class Color {
    public static final Color WHITE = new Color(0xFFFFFFFF);

    private final int argb;

    public Color(int argb) {
        this.argb = argb;
    }

    public static Color ofRGBA(int red, int green, int blue, int alpha) {
        return new Color((alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF));
    }

    public static Color ofRGBA(float red, float green, float blue, float alpha) {
        return ofRGBA(channel(red), channel(green), channel(blue), channel(alpha));
    }

    private static int channel(float value) {
        return Math.round(Math.max(0f, Math.min(1f, value)) * 255f);
    }

    public int argbInt() {
        return argb;
    }

    public int getAlpha() {
        return argb >>> 24;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color c && c.argb == argb;
    }

    @Override
    public int hashCode() {
        return argb;
    }

    @Override
    public String toString() {
        return String.format("Color[#%08X]", argb);
    }
}
