package ru.garlevel.dzin;

/**
 * Android resource identifiers.
 */
public final class R {

    private R() {
    }

    public static final class xml {
        private xml() {
        }

        public static int file_paths = 0x7f0b0000;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f080001;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Dzin = 0x7f09000a;
    }
}
