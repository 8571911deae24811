/*
 * Provides small input widgets for the sandbox: a labelled multi-line text field, a labelled
 * four-digit count field, a labelled dropdown, and the bordered text field both inputs share. The
 * text inputs keep their own TextFieldState and report edits through snapshotFlow. Dropping the
 * first emission keeps the initial text from being reported as an edit.
 */
package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.input.TextFieldLineLimits
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.drop
import org.jetbrains.jewel.foundation.theme.JewelTheme
import org.jetbrains.jewel.foundation.theme.LocalTextStyle
import org.jetbrains.jewel.ui.component.ListComboBox
import org.jetbrains.jewel.ui.component.Text

/**
 * A label above a text field. Each edit is reported as a String; a [value] changed by the caller
 * (a reset, a default) replaces the text.
 */
@Composable
fun SandboxLabeledTextArea(
  label: String,
  value: String,
  lineLimits: TextFieldLineLimits = TextFieldLineLimits.Default,
  onValueChange: (String) -> Unit,
  modifier: Modifier = Modifier,
) {
  // The state takes value only on first composition; later values arrive through the effect below.
  val state = rememberTextFieldState(value)
  // The long-running collector calls the latest callback without being restarted when the caller
  // passes a new lambda.
  val onChange by rememberUpdatedState(onValueChange)
  // The comparison skips the echo of the user's own edit, so typing does not jump the cursor to
  // the end.
  LaunchedEffect(value) { if (state.text.toString() != value) state.setTextAndPlaceCursorAtEnd(value) }
  // The first emission is the text the field starts with, which is not an edit.
  LaunchedEffect(state) { snapshotFlow { state.text }.drop(1).collect { onChange(it.toString()) } }
  Column(modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
    Text(label)
    SandboxTextField(state, lineLimits, Modifier.fillMaxWidth())
  }
}

/**
 * A label and a narrow field that keeps at most four digits and reports them as a number, 0 when
 * empty.
 */
@Composable
fun SandboxSmallCountField(label: String, value: Int, onValueChange: (Int) -> Unit) {
  // value seeds only the first text; later values from the caller do not replace it.
  val state = rememberTextFieldState(value.toString())
  val onChange by rememberUpdatedState(onValueChange)
  LaunchedEffect(state) {
    snapshotFlow { state.text }.drop(1).collect { text ->
      val sanitized = text.filter { it.isDigit() }.take(4).toString()
      // Rewriting the field causes one more emission. That pass is already clean, so there is no
      // loop, but the same number is reported twice.
      if (sanitized != text.toString()) state.edit { replace(0, length, sanitized) }
      onChange(sanitized.toIntOrNull() ?: 0)
    }
  }
  Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
    Text(label)
    SandboxTextField(state, TextFieldLineLimits.SingleLine, Modifier.width(56.dp))
  }
}

/**
 * Shows a label and a combo box whose entries are the items' toString texts. Picking an entry
 * reports the matching item.
 */
@Composable
fun <T> LabeledSandboxDropdown(
  label: String,
  items: List<T>,
  selectedItem: T,
  onValueChange: (T) -> Unit,
  modifier: Modifier = Modifier,
) {
  Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
    Text(label)
    // indexOf returns the first equal item, and -1 when selectedItem is not in items. The reported
    // item is looked up by the picked index in the same list.
    ListComboBox(items.map { it.toString() }, items.indexOf(selectedItem), { onValueChange(items[it]) })
  }
}

@Composable
private fun SandboxTextField(state: TextFieldState, lineLimits: TextFieldLineLimits, modifier: Modifier) {
  // The border is drawn before the padding, so the 6dp by 4dp padding falls inside the 1dp rounded
  // border. The text uses the current Jewel text style.
  BasicTextField(
    state,
    modifier.border(1.dp, JewelTheme.globalColors.borders.normal, RoundedCornerShape(4.dp)).padding(6.dp, 4.dp),
    textStyle = LocalTextStyle.current,
    lineLimits = lineLimits,
  )
}
