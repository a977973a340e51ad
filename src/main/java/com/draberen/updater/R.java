package com.draberen.updater;

public final class R {
    public static final class string {
        public static final int check_update = 0x7f0d0132;
        public static final int check_update_message = 0x7f0d0135;
        public static final int no_network = 0x7f0d0136;
        public static final int no_updated_version = 0x7f0d0137;
        public static final int update_cancel = 0x7f0d0134;
        public static final int update_download = 0x7f0d0133;
    }
}
