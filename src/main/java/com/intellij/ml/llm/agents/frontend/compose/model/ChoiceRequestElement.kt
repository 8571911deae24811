/*
 * A named choice paired with the action to run for it.
 */
package com.intellij.ml.llm.agents.frontend.compose.model

class ChoiceRequestElement(val name: String, val action: () -> Unit)
