// Stand-in for ExtraSpecial's EscTheme: a named UI theme (only the vanilla look here).
package uk.co.pririlix.extraspecial.esc.theme;

public final class EscTheme {
    private static final EscTheme VANILLA = new EscTheme("vanilla");

    private final String name;

    private EscTheme(String name) {
        this.name = name;
    }

    public static EscTheme vanilla() {
        return VANILLA;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return "EscTheme[" + name + "]";
    }
}
