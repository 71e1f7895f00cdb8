package de.selbelia.morpheuscomp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.selbelia.morpheuscomp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "skillsFlavor";
  public static final int VERSION_CODE = 12200;
  public static final String VERSION_NAME = "1.2.2";
}
