package com.pribenia.mycarfleettrackercentar;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f050021;

    public static int bottom_nav_colors = 0x7f050022;

    public static int my_light_primary = 0x7f050234;

    public static int purple_200 = 0x7f05023f;

    public static int purple_500 = 0x7f050240;

    public static int purple_700 = 0x7f050241;

    public static int teal_200 = 0x7f05024f;

    public static int teal_700 = 0x7f050250;

    public static int white = 0x7f050258;
  }

  public static final class dimen {
    private dimen() {}

    public static int fab_margin = 0x7f060092;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_arrow = 0x7f070067;

    public static int ic_bell = 0x7f070068;

    public static int ic_car_moving = 0x7f07006f;

    public static int ic_car_offline = 0x7f070070;

    public static int ic_car_parked = 0x7f070071;

    public static int ic_car_slow = 0x7f070072;

    public static int ic_history = 0x7f070074;

    public static int ic_home = 0x7f070075;

    public static int ic_launcher_background = 0x7f070077;

    public static int ic_launcher_foreground = 0x7f070078;

    public static int ic_logo = 0x7f070079;

    public static int ic_message_white = 0x7f070081;

    public static int ic_phone_white = 0x7f070086;

    public static int info_window_background = 0x7f070087;

    public static int logo = 0x7f070088;

    public static int logo1 = 0x7f070089;

    public static int logo2 = 0x7f07008a;

    public static int logotip = 0x7f07008b;

    public static int rounded_info_window_background = 0x7f0700c2;

    public static int splash_screen = 0x7f0700c5;
  }

  public static final class id {
    private id() {}

    public static int FirstFragment = 0x7f080005;

    public static int SecondFragment = 0x7f08000d;

    public static int action_FirstFragment_to_SecondFragment = 0x7f080032;

    public static int action_SecondFragment_to_FirstFragment = 0x7f080033;

    public static int addRequestFab = 0x7f080048;

    public static int bottomNavigation = 0x7f08005e;

    public static int bubble_description = 0x7f080060;

    public static int bubble_title = 0x7f080064;

    public static int button_first = 0x7f080066;

    public static int button_second = 0x7f080067;

    public static int centerPassword = 0x7f08006a;

    public static int centerSetupButton = 0x7f08006b;

    public static int centerSetupError = 0x7f08006c;

    public static int centerSetupProgress = 0x7f08006d;

    public static int centerTenantCode = 0x7f08006e;

    public static int centerUsername = 0x7f08006f;

    public static int chronologyText = 0x7f08007b;

    public static int devicesCount = 0x7f08009c;

    public static int devicesList = 0x7f08009d;

    public static int fragmentContainer = 0x7f0800c2;

    public static int historyDate = 0x7f0800cf;

    public static int historyMap = 0x7f0800d0;

    public static int historyStatus = 0x7f0800d1;

    public static int historyVehicle = 0x7f0800d2;

    public static int info_call_button = 0x7f0800dd;

    public static int info_close_button = 0x7f0800de;

    public static int info_request_button = 0x7f0800df;

    public static int info_text = 0x7f0800e0;

    public static int liveMap = 0x7f0800f2;

    public static int liveStatus = 0x7f0800f3;

    public static int mapView = 0x7f0800f6;

    public static int menu_history = 0x7f08010b;

    public static int menu_home = 0x7f08010c;

    public static int nav_devices = 0x7f080130;

    public static int nav_graph = 0x7f080131;

    public static int nav_history = 0x7f080132;

    public static int nav_live = 0x7f080134;

    public static int nav_requests = 0x7f080135;

    public static int requestBody = 0x7f08015d;

    public static int requestVehicle = 0x7f08015e;

    public static int requestsList = 0x7f08015f;

    public static int requestsSummary = 0x7f080160;

    public static int showAllVehicles = 0x7f080181;

    public static int showHistory = 0x7f080183;

    public static int splashLogo = 0x7f080191;

    public static int textview_first = 0x7f0801c7;

    public static int textview_second = 0x7f0801c8;

    public static int vehicleDetails = 0x7f0801de;

    public static int vehicleTitle = 0x7f0801df;
  }

  public static final class layout {
    private layout() {}

    public static int activity_chronology = 0x7f0b001c;

    public static int activity_main = 0x7f0b001d;

    public static int activity_setup = 0x7f0b001e;

    public static int activity_splash = 0x7f0b001f;

    public static int bonuspack_bubble = 0x7f0b0020;

    public static int custom_info_window = 0x7f0b0022;

    public static int dialog_new_request = 0x7f0b0032;

    public static int fragment_devices = 0x7f0b0033;

    public static int fragment_first = 0x7f0b0034;

    public static int fragment_history = 0x7f0b0035;

    public static int fragment_home = 0x7f0b0036;

    public static int fragment_live = 0x7f0b0037;

    public static int fragment_requests = 0x7f0b0038;

    public static int fragment_second = 0x7f0b0039;

    public static int info_window_layout = 0x7f0b003a;
  }

  public static final class menu {
    private menu() {}

    public static int bottom_nav_menu = 0x7f0c0000;

    public static int main_menu = 0x7f0c0001;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0d0000;

    public static int ic_launcher_round = 0x7f0d0001;
  }

  public static final class navigation {
    private navigation() {}

    public static int nav_graph = 0x7f0e0000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f10001e;

    public static int first_fragment_label = 0x7f100065;

    public static int lorem_ipsum = 0x7f100077;

    public static int next = 0x7f1000d3;

    public static int previous = 0x7f1000dd;

    public static int second_fragment_label = 0x7f1000e5;
  }

  public static final class style {
    private style() {}

    public static int Theme_AppCompat_NoActionBar = 0x7f1101f0;

    public static int Theme_MyCarFleetTrackerCentar = 0x7f110240;

    public static int Theme_MyCarFleetTrackerCentar_Splash = 0x7f110241;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    public static int file_paths = 0x7f130002;
  }
}
