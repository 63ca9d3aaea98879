/*
 * Tells Koin how to build the instruction screen's objects: a new InstructionRepository on every
 * request, and one InstructionViewModel per ViewModel owner, with its argument resolved by Koin.
 */
package com.dalnetra.module_instruction.koin

import com.dalnetra.module_instruction.repository.InstructionRepository
import com.dalnetra.module_instruction.viewmodel.InstructionViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val instructionRepoModule = module {
    // factory gives each InstructionViewModel its own InstructionRepository and LiveData.
    factory { InstructionRepository(get()) }
}

val instructionViewModelModule = module {
    viewModel { InstructionViewModel(get()) }
}
