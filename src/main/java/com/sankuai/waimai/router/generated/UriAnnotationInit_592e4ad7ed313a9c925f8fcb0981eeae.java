package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;

public class UriAnnotationInit_592e4ad7ed313a9c925f8fcb0981eeae implements IUriAnnotationInit {
    @Override
		public void init(UriAnnotationHandler register) {
				// Class names are plain strings, so the compiler won't flag a moved or renamed
				// activity; keep each string equal to the real class.
				register.register("", "", "/music/group", "com.dalnetra.module_music.ui.activity.MusicGroupActivity", false);
				register.register("", "", "/music/song", "com.dalnetra.module_music.ui.activity.MusicSongsActivity", false);
				register.register("", "", "/music/control", "com.dalnetra.module_music.ui.activity.MusicControlActivity", false);
				register.register("", "", "/music/search", "com.dalnetra.module_music.ui.activity.MusicSearchActivity", false);
				register.register("", "", "/music/section", "com.dalnetra.module_music.ui.activity.MusicSectionActivity", false);
		}
}
