/*
 * The kinds of answer that an input request option can stand for.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

enum class InputRequestOptionType { YES, ALWAYS_YES, NO, ALWAYS_NO, OTHER }
