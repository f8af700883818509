/*
 * Renders the server-configuration part of the settings list as a section title above a card
 * holding two single-line text fields, one for the server URL and one for the token. Both fields
 * read their text from the shared SettingsState and pass every edit to the SettingsViewModel, so
 * what they show changes only when the model publishes a new state. The token field masks its text
 * unless tokenVisible is set, and its trailing button flips that flag through the same model.
 */
package com.xp36.xpush.ui.settings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.xp36.xpush.ui.theme.cardSurface
import com.xp36.xpush.ui.theme.CardShape
import com.xp36.xpush.ui.theme.InputShape
import com.xp36.xpush.ui.theme.PrimaryPink
import com.xp36.xpush.ui.theme.Divider

/**
 * 设置页面 - 服务器配置区域
 */
@Composable
internal fun LazyItemScope.SettingsFormItem(
    cardGlass: Boolean,
    state: State<SettingsState>,
    model: SettingsViewModel
) {
    SectionTitle("服务器配置")
    Spacer(Modifier.height(8.dp))
    // Padding comes after cardSurface, so it insets the fields inside the card instead of
    // shrinking the card itself.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .cardSurface(CardShape, cardGlass)
            .padding(20.dp)
    ) {
        Column {
            // KeyboardType.Uri only picks a URL-friendly soft keyboard; it does not check the
            // input, so any string reaches updateServerUrl.
            OutlinedTextField(
                value = state.value.serverUrl,
                onValueChange = { model.updateServerUrl(it) },
                modifier = Modifier.fillMaxWidth(),
                shape = InputShape,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = PrimaryPink,
                    unfocusedBorderColor = Divider
                ),
                label = { Text("服务器地址") },
                placeholder = { Text("https://push.example") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Uri
                )
            )
            // Gives a fixed 16dp gap between the two fields inside the card.
            Spacer(Modifier.height(16.dp))
            // PasswordVisualTransformation only changes how the text is drawn, so the token stays
            // in plain text in the state and in what updateToken receives.
            OutlinedTextField(
                value = state.value.token,
                onValueChange = { model.updateToken(it) },
                modifier = Modifier.fillMaxWidth(),
                shape = InputShape,
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = PrimaryPink,
                    unfocusedBorderColor = Divider
                ),
                label = { Text("Token") },
                placeholder = { Text("输入 Token") },
                singleLine = true,
                visualTransformation = if (state.value.tokenVisible)
                    VisualTransformation.None
                else
                    PasswordVisualTransformation(),
                trailingIcon = {
                    TokenVisibilityButton(model = model, state = state)
                }
            )
        }
    }
}
