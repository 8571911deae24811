/*
 * Holds the list of options offered for a single input request.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.viewModels

class InputRequestOptions(val options: List<InputRequestOption>)
