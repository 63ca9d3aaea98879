/*
 * Declares one hook that supplies a Fragment instance for a business screen.
 */
package com.dalnetra.module_base.service;

import androidx.fragment.app.Fragment;

/**
 * 业务fragment的定制
 */
public interface IFragmentService {
    Fragment provideInstance();
}
