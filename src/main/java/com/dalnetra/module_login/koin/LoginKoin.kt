/*
 * Registers the login and splash view models and repositories with Koin, each constructed with one
 * dependency that get() resolves from the loaded modules.
 */
package com.dalnetra.module_login.koin

import com.dalnetra.module_login.repository.LoginRepository
import com.dalnetra.module_login.repository.SplashRepository
import com.dalnetra.module_login.viewmodel.LoginViewModel
import com.dalnetra.module_login.viewmodel.SplashViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val loginViewModelModule = module {
    viewModel { LoginViewModel(get()) }
    viewModel { SplashViewModel(get()) }
}

val loginRePoModule = module {
    // factory builds a new repository on every injection instead of sharing one instance.
    factory { LoginRepository(get()) }
    factory { SplashRepository(get()) }
}
