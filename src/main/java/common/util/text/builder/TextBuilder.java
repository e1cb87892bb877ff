package common.util.text.builder;

/**
 * Builds a string in steps: TextBuilder.start("package:").append(name).toString().
 */
public final class TextBuilder {

    public final StringBuilder builder;

    public TextBuilder(String text) {
        builder = new StringBuilder(text);
    }

    public static TextBuilder start(String text) {
        return new TextBuilder(text);
    }

    public TextBuilder append(Object text) {
        builder.append(text);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
