/*
 * Declares the Koin modules the application starts with: one exposing the RequestServer instance,
 * one for the shared XViewModel, and a repository module plus a view-model module for each
 * feature. They are all collected into allModule, which XApplication passes to startKoin.
 */
package com.dalnetra.ai.koin

import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.module_base.net.RequestServer
import com.dalnetra.module_chat.koin.chatRePoModule
import com.dalnetra.module_chat.koin.chatViewModelModule
import com.dalnetra.module_instruction.koin.instructionRepoModule
import com.dalnetra.module_instruction.koin.instructionViewModelModule
import com.dalnetra.module_login.koin.loginRePoModule
import com.dalnetra.module_login.koin.loginViewModelModule
import com.dalnetra.module_main.koin.homeRePoModule
import com.dalnetra.module_main.koin.homeViewModelModule
import com.dalnetra.module_mine.koin.mineLiveClockRepoModule
import com.dalnetra.module_mine.koin.mineLiveClockViewModelModule
import com.dalnetra.module_mine.koin.mineRePoModule
import com.dalnetra.module_mine.koin.mineViewModelModule
import com.dalnetra.module_skill.koin.skillRePoModule
import com.dalnetra.module_skill.koin.skillViewModelModule
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val otherModule: Module = module {
    // single caches the first result, so every injection within one Koin container shares the
    // object that RequestServer.getInstance returned.
    single {
        RequestServer.getInstance()
    }
}

val baseViewModelModule: Module = module {
    // viewModel definitions are created per ViewModelStoreOwner and kept across configuration
    // changes, unlike single definitions.
    viewModel {
        XViewModel()
    }
}

/**
 * Koin resolves definitions when they are requested, so list order does not decide lookup; a
 * feature module becomes injectable only once it is added here.
 */
val allModule: List<Module> = listOf(
    otherModule,baseViewModelModule,
    loginRePoModule, loginViewModelModule,
    skillRePoModule, skillViewModelModule,
    chatRePoModule, chatViewModelModule,
    mineRePoModule, mineViewModelModule,
    mineLiveClockRepoModule, mineLiveClockViewModelModule,
    homeRePoModule, homeViewModelModule,
    instructionRepoModule, instructionViewModelModule
)
