package com.dalnetra.module_chat.koin

import com.dalnetra.module_chat.repository.ChatRepository
import com.dalnetra.module_chat.viewmodel.ChatViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val chatRePoModule = module {
    // Each ViewModel gets its own ChatRepository, so a new chat tab gets no earlier results.
    factory {
        ChatRepository(get())
    }
}

val chatViewModelModule = module {
    // Each ViewModel owner gets its own instance.
    viewModel {
        ChatViewModel(get())
    }
}
