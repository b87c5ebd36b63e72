package com.google.android.gms.maps;

public final class R {
  private R() {
  }

  public static final class attr {
    public static final int ambientEnabled = 0x7f04002c;

    public static final int cameraBearing = 0x7f040053;

    public static final int cameraMaxZoomPreference = 0x7f040054;

    public static final int cameraMinZoomPreference = 0x7f040055;

    public static final int cameraTargetLat = 0x7f040056;

    public static final int cameraTargetLng = 0x7f040057;

    public static final int cameraTilt = 0x7f040058;

    public static final int cameraZoom = 0x7f040059;

    public static final int latLngBoundsNorthEastLatitude = 0x7f040113;

    public static final int latLngBoundsNorthEastLongitude = 0x7f040114;

    public static final int latLngBoundsSouthWestLatitude = 0x7f040115;

    public static final int latLngBoundsSouthWestLongitude = 0x7f040116;

    public static final int liteMode = 0x7f040168;

    public static final int mapType = 0x7f04016b;

    public static final int uiCompass = 0x7f04025a;

    public static final int uiMapToolbar = 0x7f04025b;

    public static final int uiRotateGestures = 0x7f04025c;

    public static final int uiScrollGestures = 0x7f04025d;

    public static final int uiScrollGesturesDuringRotateOrZoom = 0x7f04025e;

    public static final int uiTiltGestures = 0x7f04025f;

    public static final int uiZoomControls = 0x7f040260;

    public static final int uiZoomGestures = 0x7f040261;

    public static final int useViewLifecycle = 0x7f040262;

    public static final int zOrderOnTop = 0x7f040277;

    private attr() {
    }
  }

  public static final class id {
    public static final int hybrid = 0x7f0a017b;

    public static final int none = 0x7f0a01e0;

    public static final int normal = 0x7f0a01e1;

    public static final int satellite = 0x7f0a0243;

    public static final int terrain = 0x7f0a0292;

    private id() {
    }
  }

  public static final class styleable {
    public static final int[] MapAttrs = new int[] {
      0x7f04002c, 0x7f040053, 0x7f040054, 0x7f040055, 0x7f040056, 0x7f040057,
      0x7f040058, 0x7f040059, 0x7f040113, 0x7f040114, 0x7f040115, 0x7f040116,
      0x7f040168, 0x7f04016b, 0x7f04025a, 0x7f04025b, 0x7f04025c, 0x7f04025d,
      0x7f04025e, 0x7f04025f, 0x7f040260, 0x7f040261, 0x7f040262, 0x7f040277
    };

    public static final int MapAttrs_ambientEnabled = 0;

    public static final int MapAttrs_cameraBearing = 1;

    public static final int MapAttrs_cameraMaxZoomPreference = 2;

    public static final int MapAttrs_cameraMinZoomPreference = 3;

    public static final int MapAttrs_cameraTargetLat = 4;

    public static final int MapAttrs_cameraTargetLng = 5;

    public static final int MapAttrs_cameraTilt = 6;

    public static final int MapAttrs_cameraZoom = 7;

    public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;

    public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;

    public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;

    public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;

    public static final int MapAttrs_liteMode = 12;

    public static final int MapAttrs_mapType = 13;

    public static final int MapAttrs_uiCompass = 14;

    public static final int MapAttrs_uiMapToolbar = 15;

    public static final int MapAttrs_uiRotateGestures = 16;

    public static final int MapAttrs_uiScrollGestures = 17;

    public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 18;

    public static final int MapAttrs_uiTiltGestures = 19;

    public static final int MapAttrs_uiZoomControls = 20;

    public static final int MapAttrs_uiZoomGestures = 21;

    public static final int MapAttrs_useViewLifecycle = 22;

    public static final int MapAttrs_zOrderOnTop = 23;

    private styleable() {
    }
  }
}
