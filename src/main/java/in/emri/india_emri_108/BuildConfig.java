package in.emri.india_emri_108;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
