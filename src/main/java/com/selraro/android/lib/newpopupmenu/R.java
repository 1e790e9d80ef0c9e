package com.selraro.android.lib.newpopupmenu;

public final class R {
    public static final class drawable {
        public static final int panel_background = 2130837683;
    }
    public static final class id {
        public static final int header_title = 2131296491;
        public static final int icon = 2131296302;
        public static final int items = 2131296492;
        public static final int title = 2131296303;
    }
    public static final class layout {
        public static final int menu_list_item = 2130903097;
        public static final int popup_menu = 2130903100;
    }
}
