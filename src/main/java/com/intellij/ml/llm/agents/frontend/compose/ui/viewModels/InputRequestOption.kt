/*
 * Pairs a titled, typed choice with the callback run when it is picked.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

class InputRequestOption(val title: String, val optionType: InputRequestOptionType, val select: () -> Unit)
