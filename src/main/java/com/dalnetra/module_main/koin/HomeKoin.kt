/*
 * Declares Koin modules that pass RequestServer into HomeRepository and that repository into
 * HomeViewModel.
 */
package com.dalnetra.module_main.koin

import com.dalnetra.module_main.repository.HomeRepository
import com.dalnetra.module_main.viewmodel.HomeViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val homeRePoModule = module {
    // A factory builds a new repository, with its own LiveData fields, each time one is requested.
    factory { HomeRepository(get()) }
}
val homeViewModelModule = module {
    viewModel { HomeViewModel(get()) }
}
