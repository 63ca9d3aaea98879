package com.dalnetra.module_mine.koin

import com.dalnetra.module_mine.repository.ClockRepository
import com.dalnetra.module_mine.repository.LiveClockRepository
import com.dalnetra.module_mine.viewmodel.ClockViewModel
import com.dalnetra.module_mine.viewmodel.LiveClockViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

// Clock 模块的依赖注入配置文件
// 负责将与打卡功能相关的组件（Repo, ViewModel）注册到 Koin 容器中

// 仓库层依赖 (非 ViewModel)
val mineRePoModule = module {
    // ClockRepository 不是 ViewModel，所以使用 factory 定义其构建方式
    // get() 是 Koin 的简写，它会自动注入 ClockRepository 所需的依赖 (即 RequestServer)
    factory { ClockRepository(get()) }
}

/**
 * This module only works when mineRePoModule is loaded too, since get() here needs the
 * ClockRepository registered there; without it Koin fails when the ViewModel is created.
 */
val mineViewModelModule = module {
    // 注册 ClockViewModel
    // 使用 viewModel 定义方式，告诉 Koin 这是一个 Android ViewModel
    // Koin 会自动注入它所需要的依赖，即 ClockRepository 的一个实例
    viewModel { ClockViewModel(get()) }
}

/**
 * Being a factory, every resolution builds a fresh repository, so each LiveClockViewModel receives
 * its own instance.
 */
val mineLiveClockRepoModule = module {
    // LiveClockRepository 不是 ViewModel，所以使用 factory 定义其构建方式
    // get() 是 Koin 的简写，它会自动注入 LiveClockRepository 所需的依赖 (即 RequestServer)
    factory { LiveClockRepository(get()) }
}

/**
 * Needs mineLiveClockRepoModule loaded as well, or get() cannot resolve LiveClockRepository.
 */
val mineLiveClockViewModelModule = module {
    // 注册 LiveClockViewModel
    // 使用 viewModel 定义方式，告诉 Koin 这是一个 Android ViewModel
    // Koin 会自动注入它所需要的依赖，即 LiveClockRepository 的一个实例
    viewModel { LiveClockViewModel(get()) }
}
