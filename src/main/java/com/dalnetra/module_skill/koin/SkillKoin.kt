/*
 * Declares Koin modules that build the skill and anchor repositories and view models, with each
 * constructor argument resolved through get() from whatever the container has registered.
 */
package com.dalnetra.module_skill.koin

import com.dalnetra.module_skill.repository.AnchorRepository
import com.dalnetra.module_skill.repository.SkillRepository
import com.dalnetra.module_skill.viewmodel.AnchorViewModel
import com.dalnetra.module_skill.viewmodel.SkillViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

// data
val skillRePoModule = module {
    // factory builds a fresh repository on every injection instead of sharing one.
    factory { SkillRepository(get()) }

    factory { AnchorRepository(get()) }

}

// view model
val skillViewModelModule = module {
    // viewModel keeps each instance tied to the Android ViewModel lifecycle.
    viewModel { SkillViewModel(get()) }

    viewModel { AnchorViewModel(get()) }
}
