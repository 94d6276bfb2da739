package de.prilania.fernrohr;

public final class R {
  private R() {}

  public static final class color {
    public static int launcher_background = 2131034164;

    private color() {}
  }

  public static final class drawable {
    public static int fernrohr_app_icon = 2131165278;

    public static int ic_launcher_foreground = 2131165285;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;

    public static int ic_launcher_round = 2131492865;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131558430;

    private string() {}
  }

  public static final class xml {
    public static int update_file_paths = 2131755008;

    private xml() {}
  }
}
