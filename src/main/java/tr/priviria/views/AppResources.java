package tr.priviria.views;

/**
 * The resource names MiniPlayPauseButton reads, handed on to the R that aapt generates for this
 * package.
 */
public class AppResources {

    public static class Color {
        public static final int default_arc_color = R.color.default_arc_color;
        public static final int color_primary = R.color.color_primary;
    }

    public static class Attr {
        // The appcompat theme attribute, merged into this package's R.
        public static final int colorAccent = R.attr.colorAccent;
    }

    public static class Styleable {
        public static final int[] PlayPauseSeekButton = R.styleable.PlayPauseSeekButton;
        public static final int PlayPauseSeekButton_max = R.styleable.PlayPauseSeekButton_max;
        public static final int PlayPauseSeekButton_progress = R.styleable.PlayPauseSeekButton_progress;
        public static final int PlayPauseSeekButton_progressWidth = R.styleable.PlayPauseSeekButton_progressWidth;
        public static final int PlayPauseSeekButton_arcWidth = R.styleable.PlayPauseSeekButton_arcWidth;
        public static final int PlayPauseSeekButton_startAngle = R.styleable.PlayPauseSeekButton_startAngle;
        public static final int PlayPauseSeekButton_sweepAngle = R.styleable.PlayPauseSeekButton_sweepAngle;
        public static final int PlayPauseSeekButton_rotation = R.styleable.PlayPauseSeekButton_rotation;
        public static final int PlayPauseSeekButton_roundEdges = R.styleable.PlayPauseSeekButton_roundEdges;
        public static final int PlayPauseSeekButton_clockwise = R.styleable.PlayPauseSeekButton_clockwise;
        public static final int PlayPauseSeekButton_button_enabled = R.styleable.PlayPauseSeekButton_button_enabled;
        public static final int PlayPauseSeekButton_arcColor = R.styleable.PlayPauseSeekButton_arcColor;
        public static final int PlayPauseSeekButton_progressColor = R.styleable.PlayPauseSeekButton_progressColor;
    }
}
