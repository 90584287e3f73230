package site.melmeria.asklivo;

public final class R {
    private R() {}

    public static final class raw {
        private raw() {}

        public static int asklivo_intro = 2131492864;
    }

    public static final class drawable {
        private drawable() {}

        public static int askem_logo = 2131165263;
        public static int asklivo_badge = 2131165264;
        public static int asklivo_mic = 2131165265;
    }
}
