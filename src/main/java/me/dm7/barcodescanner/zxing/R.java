package me.dm7.barcodescanner.zxing;

public final class R {
    public static final class color {
        public static final int viewfinder_border = 2131558519;
        public static final int viewfinder_laser = 2131558520;
        public static final int viewfinder_mask = 2131558521;
    }

    public static final class id {
        public static final int camera_preview = 2131624312;
        public static final int view_finder_view = 2131624313;
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131427328;
        public static final int viewfinder_border_width = 2131427329;
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2130903118;
    }
}
