/*
 * Drives the profile edit screen as an MVI view model: onEvent turns each UI event into state
 * copies through setState and one-shot effects (toasts, navigation, launching the gallery or
 * camera) through sendEffect. A new avatar goes from camera or gallery through a size check to the
 * crop, and its preview URI is kept in state while older files are deleted through
 * avatarImageStore. resolveAvatarUrl later reads and uploads the cropped bytes. Changing the
 * mobile needs a check that the number is free, an SMS code, and a cooldown held in
 * SmsCodeCooldownStore, which a one-second polling loop copies into state. save validates the
 * input and compares it with the loaded profile before submitting.
 */
package com.brivirio.billiard.feature.mine.ui.vm

import androidx.lifecycle.viewModelScope
import com.brivirio.billiard.core.common.AppError
import com.brivirio.billiard.core.common.AppResult
import com.brivirio.billiard.core.common.toUserFacingErrorMessage
import com.brivirio.billiard.core.data.repository.AuthRepository
import com.brivirio.billiard.core.data.repository.DataRepository
import com.brivirio.billiard.core.data.repository.ObjectStorageFileNameGenerator
import com.brivirio.billiard.core.data.repository.ObjectStorageRepository
import com.brivirio.billiard.core.data.repository.ObjectUploadContent
import com.brivirio.billiard.core.data.repository.PresignedUploadRequest
import com.brivirio.billiard.core.data.repository.SmsCodeCooldownScene
import com.brivirio.billiard.core.data.repository.SmsCodeCooldownStore
import com.brivirio.billiard.core.data.repository.UserProfile
import com.brivirio.billiard.core.ui.mvi.MviViewModel
import com.brivirio.billiard.feature.mine.R
import com.brivirio.billiard.feature.mine.avatar.AvatarImageStore
import com.brivirio.billiard.feature.mine.avatar.AvatarUploadPolicy
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Counted in Unicode code points by takeCodePoints, not in UTF-16 chars, so an emoji counts as
 * one.
 */
private const val NICKNAME_MAX_LENGTH = 30

/**
 * Used both as the input cap for the SMS field and as the exact length save demands before a
 * changed mobile is submitted.
 */
private const val SMS_CODE_MAX_LENGTH = 6

/**
 * Sent as the content type of the uploaded avatar bytes; the AVATAR_* constants below fill the
 * PresignedUploadRequest built in resolveAvatarUrl.
 */
private const val AVATAR_CONTENT_TYPE = "image/webp"

private const val AVATAR_MODULE_NAME = "user"

private const val AVATAR_RESOURCES_TYPE = "avatar"

private const val AVATAR_FILE_TYPE = "webp"


/**
 * Maps an error to the general save-failure text: Auth, Network, Server and Unknown get shared
 * common strings, while any Biz error gets the save-failed text.
 */
private fun AppError.toMessageResId(): Int = when (this) {
    AppError.Auth -> R.string.common_auth_error
    AppError.Network -> R.string.common_network_error
    AppError.Server -> R.string.common_server_error
    is AppError.Biz -> R.string.mine_profile_edit_save_failed
    AppError.Unknown -> R.string.common_unknown_error
}

/**
 * messageOverride carries a Biz error's own message to show in place of the resource, but only
 * when toUserFacingErrorMessage yields something non-blank and other than the literal "Unknown
 * Error"; every other error type leaves it null, so the resource text is shown.
 */
internal fun AppError.toToastEffect(): ProfileEditUiEffect.ShowToast = ProfileEditUiEffect.ShowToast(
    messageResId = toMessageResId(),
    messageOverride = (this as? AppError.Biz)
        ?.message
        ?.toUserFacingErrorMessage()
        ?.takeIf { it.isNotBlank() && it != "Unknown Error" },
)

/**
 * Truncates by code points so a surrogate pair is never split: for "a😀b" (4 chars, 3 code points)
 * and maxLength 2, offsetByCodePoints returns 3 and the result is "a😀".
 */
private fun String.takeCodePoints(maxLength: Int): String {
    val codePointCount = codePointCount(0, length)
    return if (codePointCount <= maxLength) this else substring(0, offsetByCodePoints(0, maxLength))
}

/**
 * MOBILE_REGEX gates both requesting an SMS code and saving a changed mobile.
 */
private fun isValidMobile(value: String): Boolean = value.matches(MOBILE_REGEX)

/**
 * Unlike toMessageResId, only Auth and Network get common texts here; Server, Unknown and Biz all
 * fall back to the SMS-send failure string, with the same Biz message override as toToastEffect.
 */
private fun AppError.toSmsToastEffect(): ProfileEditUiEffect.ShowToast {
    val fallbackMessage = (this as? AppError.Biz)
        ?.message
        ?.toUserFacingErrorMessage()
        ?.takeIf { it.isNotBlank() && it != "Unknown Error" }
    return ProfileEditUiEffect.ShowToast(
        messageResId = when (this) {
            AppError.Auth -> R.string.common_auth_error
            AppError.Network -> R.string.common_network_error
            else -> R.string.mine_profile_edit_sms_send_failed
        },
        messageOverride = fallbackMessage,
    )
}

/**
 * Same shape as toSmsToastEffect, but for a failed check of whether the new number is already in
 * use.
 */
private fun AppError.toMobileCheckToastEffect(): ProfileEditUiEffect.ShowToast {
    val fallbackMessage = (this as? AppError.Biz)
        ?.message
        ?.toUserFacingErrorMessage()
        ?.takeIf { it.isNotBlank() && it != "Unknown Error" }
    return ProfileEditUiEffect.ShowToast(
        messageResId = when (this) {
            AppError.Auth -> R.string.common_auth_error
            AppError.Network -> R.string.common_network_error
            else -> R.string.mine_profile_edit_mobile_check_failed
        },
        messageOverride = fallbackMessage,
    )
}

/**
 * Same shape again, used when the object upload in resolveAvatarUrl fails.
 */
private fun AppError.toAvatarUploadToastEffect(): ProfileEditUiEffect.ShowToast {
    val fallbackMessage = (this as? AppError.Biz)
        ?.message
        ?.toUserFacingErrorMessage()
        ?.takeIf { it.isNotBlank() && it != "Unknown Error" }
    return ProfileEditUiEffect.ShowToast(
        messageResId = when (this) {
            AppError.Auth -> R.string.common_auth_error
            AppError.Network -> R.string.common_network_error
            else -> R.string.mine_profile_edit_avatar_upload_failed
        },
        messageOverride = fallbackMessage,
    )
}

/**
 * Profile edit page: loads the profile, edits the nickname, picks, crops and uploads the avatar,
 * and changes the bound mobile with an SMS code.
 */
@HiltViewModel
class ProfileEditViewModel @Inject constructor(
    internal val dataRepository: DataRepository,
    private val authRepository: AuthRepository,
    private val smsCodeCooldownStore: SmsCodeCooldownStore,
    private val objectStorageRepository: ObjectStorageRepository,
    private val fileNameGenerator: ObjectStorageFileNameGenerator,
    internal val avatarImageStore: AvatarImageStore,
) : MviViewModel<ProfileEditUiState, ProfileEditUiEvent, ProfileEditUiEffect>(
    ProfileEditUiState(smsCountdown = smsCodeCooldownStore.remainingSeconds(SmsCodeCooldownScene.ChangeMobile)),
) {
    /**
     * Trimmed nickname from the last applied profile; save compares the trimmed input against it,
     * so edits that only add whitespace are not submitted.
     */
    internal var originalNickname: String = ""
    /**
     * Holds the single countdown loop, so observeCountdown can cancel the previous one before
     * starting another.
     */
    private var countdownJob: Job? = null

    init {
        // A cooldown already running in the store keeps ticking in state from the start, matching
        // the initial smsCountdown read in the constructor.
        observeCountdown()
    }

    override fun onEvent(event: ProfileEditUiEvent) {
        when (event) {
            // Retry takes the same path as entry, so when a cached profile exists it is shown
            // again first.
            ProfileEditUiEvent.OnEnter, ProfileEditUiEvent.OnRetryLoad -> load()
            ProfileEditUiEvent.OnChangeAvatar -> setState { copy(avatarSourceDialogVisible = true) }
            ProfileEditUiEvent.OnDismissAvatarSource -> setState { copy(avatarSourceDialogVisible = false) }
            ProfileEditUiEvent.OnChooseAvatarGallery -> {
                setState { copy(avatarSourceDialogVisible = false) }
                emit(ProfileEditUiEffect.LaunchAvatarGallery)
            }
            ProfileEditUiEvent.OnChooseAvatarCamera -> {
                setState { copy(avatarSourceDialogVisible = false) }
                // A failure to create the camera file is caught and turned into the upload-failed
                // toast instead of propagating.
                val outputUri = runCatching { avatarImageStore.createCameraOutputUri() }.getOrNull()
                if (outputUri == null) {
                    emit(ProfileEditUiEffect.ShowToast(R.string.mine_profile_edit_avatar_upload_failed))
                } else {
                    // The URI is kept in state so the camera result handler knows which file to
                    // crop or delete.
                    setState { copy(pendingCameraUri = outputUri) }
                    emit(ProfileEditUiEffect.LaunchAvatarCamera(outputUri))
                }
            }
            is ProfileEditUiEvent.OnAvatarCameraResult -> {
                val cameraUri = state.value.pendingCameraUri
                // A cancelled or failed capture deletes the prepared file instead of keeping it.
                if (event.success && cameraUri.isNotBlank()) startCrop(cameraUri) else dropCameraUri()
            }
            ProfileEditUiEvent.OnAvatarCameraLaunchFailed -> {
                dropCameraUri()
                emit(ProfileEditUiEffect.ShowToast(R.string.mine_profile_edit_avatar_upload_failed))
            }
            is ProfileEditUiEvent.OnAvatarGalleryResult -> event.uri?.let(::startCrop)
            is ProfileEditUiEvent.OnAvatarCropCompleted -> {
                // Captured before the state change so the previous preview file can be deleted
                // once the new one is in place.
                val oldPreview = state.value.avatarPreviewUri
                setState {
                    // Clearing uploadedAvatarUrl makes resolveAvatarUrl upload the new crop
                    // instead of reusing a URL from an earlier attempt; avatarChanged marks the
                    // avatar for save.
                    copy(cropSourceUri = "", avatarPreviewUri = event.uri, avatarChanged = true, uploadedAvatarUrl = "")
                }
                // The capture has been replaced by the cropped result at event.uri, so the camera
                // file is no longer needed.
                dropCameraUri()
                avatarImageStore.deleteManaged(oldPreview)
            }
            ProfileEditUiEvent.OnAvatarCropCancelled -> {
                setState { copy(cropSourceUri = "") }
                dropCameraUri()
            }
            ProfileEditUiEvent.OnAvatarCropFailed -> {
                setState { copy(cropSourceUri = "") }
                dropCameraUri()
                emit(ProfileEditUiEffect.ShowToast(R.string.mine_profile_edit_avatar_upload_failed))
            }
            is ProfileEditUiEvent.OnNicknameChange ->
                setState { copy(nickname = event.value.takeCodePoints(NICKNAME_MAX_LENGTH)) }
            ProfileEditUiEvent.OnStartChangeMobile -> setState { copy(step = ProfileEditStep.ChangeMobile) }
            ProfileEditUiEvent.OnCancelChangeMobile -> {
                resetSmsRequestState()
                // Leaving the mobile step discards the typed number and code, so save no longer
                // treats the mobile as being changed.
                setState { copy(step = ProfileEditStep.Main, newMobile = "", smsCode = "") }
            }
            is ProfileEditUiEvent.OnNewMobileChange ->
                setState { copy(newMobile = event.value.filter(Char::isDigit).take(11)) }
            is ProfileEditUiEvent.OnSmsCodeChange ->
                setState { copy(smsCode = event.value.filter(Char::isDigit).take(SMS_CODE_MAX_LENGTH)) }
            ProfileEditUiEvent.OnRequestSmsCode -> requestSmsCode()
            ProfileEditUiEvent.OnSave -> save()
        }
    }

    /**
     * Event handlers do not suspend, so each effect is sent from its own coroutine in
     * viewModelScope.
     */
    private fun emit(effect: ProfileEditUiEffect) {
        viewModelScope.launch { sendEffect(effect) }
    }

    private fun load() {
        // The cached profile is applied synchronously so the form fills at once; the loading flag
        // is set only when there is no cache.
        val cached = dataRepository.getCachedUserProfile()
        cached?.let(::applyProfile)
        setState { copy(loading = cached == null, loadError = null) }
        viewModelScope.launch {
            when (val result = dataRepository.loadUserProfile()) {
                is AppResult.Success -> {
                    // A successful load with a null profile leaves whatever was applied from the
                    // cache.
                    result.value?.let(::applyProfile)
                    setState { copy(loading = false) }
                }
                is AppResult.Failure -> setState {
                    // When a cached profile was shown, a failed refresh stays silent; loadError is
                    // set only when nothing was shown.
                    copy(loading = false, loadError = if (cached == null) result.error else null)
                }
            }
        }
    }

    private fun applyProfile(profile: UserProfile) {
        originalNickname = profile.nickname.trim()
        // Writes the form fields from the profile, including nickname, which replaces whatever is
        // in that field at the time.
        setState { copy(nickname = profile.nickname, mobile = profile.mobile, avatarUrl = profile.avatarUrl) }
    }

    private fun dropCameraUri() {
        // Deletes the pending camera file through deleteManaged before clearing its URI.
        avatarImageStore.deleteManaged(state.value.pendingCameraUri)
        setState { copy(pendingCameraUri = "") }
    }

    /** Sources over SOURCE_MAX_BYTES are refused before the crop opens. */
    private fun startCrop(sourceUri: String) {
        viewModelScope.launch {
            // Any error while measuring the source counts as too large, so an unreadable image is
            // refused rather than passed to the crop.
            val tooLarge = runCatching {
                avatarImageStore.isLargerThan(sourceUri, AvatarUploadPolicy.SOURCE_MAX_BYTES)
            }.getOrDefault(true)
            if (tooLarge) {
                // Also clears any pending camera file, since a refused capture will not be
                // cropped.
                dropCameraUri()
                sendEffect(ProfileEditUiEffect.ShowToast(R.string.mine_profile_edit_avatar_upload_failed))
            } else {
                // The crop result events each reset cropSourceUri to empty.
                setState { copy(cropSourceUri = sourceUri) }
            }
        }
    }

    private fun requestSmsCode() {
        val mobile = state.value.newMobile.trim()
        if (!isValidMobile(mobile)) {
            emit(ProfileEditUiEffect.ShowToast(R.string.mine_profile_edit_mobile_invalid))
            return
        }
        // Checked after the format check, so an invalid number always gets a toast while a request
        // blocked by canRequestSmsCode returns silently.
        if (!state.value.canRequestSmsCode) return
        // smsSending is cleared on every path below, the early returns included.
        setState { copy(smsSending = true) }
        viewModelScope.launch {
            // The number is checked for existing use before any code is sent; a number already in
            // use ends the request with its own toast.
            when (val used = authRepository.isMobileUsed(mobile)) {
                is AppResult.Success -> if (used.value) {
                    setState { copy(smsSending = false) }
                    sendEffect(ProfileEditUiEffect.ShowToast(R.string.mine_profile_edit_mobile_used))
                    return@launch
                }
                is AppResult.Failure -> {
                    setState { copy(smsSending = false) }
                    sendEffect(used.error.toMobileCheckToastEffect())
                    return@launch
                }
            }
            when (val result = authRepository.getSmsCode(mobile)) {
                is AppResult.Success -> {
                    // The cooldown starts before the loop restarts, so the loop's first read sees
                    // the new remaining seconds.
                    smsCodeCooldownStore.start(SmsCodeCooldownScene.ChangeMobile)
                    setState {
                        // A non-blank testCode from the response fills the code field; otherwise
                        // whatever the user typed stays.
                        copy(smsSending = false, smsCode = result.value.testCode.takeIf(String::isNotBlank) ?: smsCode)
                    }
                    observeCountdown()
                }
                is AppResult.Failure -> {
                    setState { copy(smsSending = false) }
                    sendEffect(result.error.toSmsToastEffect())
                }
            }
        }
    }

    private fun observeCountdown() {
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            // Polls the store once a second instead of counting down locally, so state follows the
            // store's clock; the loop writes the last value, then stops once remaining is zero or
            // less.
            while (true) {
                val remaining = smsCodeCooldownStore.remainingSeconds(SmsCodeCooldownScene.ChangeMobile)
                setState { copy(smsCountdown = remaining) }
                if (remaining <= 0) break
                delay(1_000)
            }
        }
    }

    /** The code entered for the old number is dropped; the cooldown keeps running in its store. */
    internal fun resetSmsRequestState() {
        setState { copy(smsSending = false, smsCode = "") }
    }

    private fun save() {
        val current = state.value
        // Taps are ignored while the profile is loading or a save is running.
        if (current.loading || current.saving) return
        val trimmedNickname = current.nickname.trim()
        val trimmedMobile = current.newMobile.trim()
        // The mobile counts as edited only on the ChangeMobile step with a non-empty number;
        // entering the current number passes validation but needs no SMS code and is not
        // submitted.
        val isChangingMobile = current.step == ProfileEditStep.ChangeMobile && trimmedMobile.isNotEmpty()
        val isMobileChanged = isChangingMobile && trimmedMobile != current.mobile
        if (isChangingMobile && !isValidMobile(trimmedMobile)) {
            emit(ProfileEditUiEffect.ShowToast(R.string.mine_profile_edit_mobile_invalid))
            return
        }
        // Example: a code typed as "12345" has 5 digits, so the hint toast shows and nothing is
        // sent.
        if (isMobileChanged && current.smsCode.length != SMS_CODE_MAX_LENGTH) {
            emit(ProfileEditUiEffect.ShowToast(R.string.mine_profile_edit_sms_code_hint))
            return
        }
        // An empty nickname, or one equal to the original after trimming, is not submitted, so
        // clearing the field keeps the old nickname.
        val nicknameToSubmit = trimmedNickname.takeIf { it.isNotEmpty() && it != originalNickname }
        val shouldSubmitAvatar = current.avatarChanged && current.avatarPreviewUri.isNotBlank()
        // With nothing to submit, the screen just navigates back.
        if (nicknameToSubmit == null && !shouldSubmitAvatar && !isMobileChanged) {
            emit(ProfileEditUiEffect.NavigateBack)
            return
        }
        setState { copy(saving = true, error = null) }
        viewModelScope.launch {
            // The update itself runs in submitProfileUpdate; the mobile and SMS code are passed
            // only when the mobile changed, and null otherwise.
            submitProfileUpdate(
                shouldSubmitAvatar = shouldSubmitAvatar,
                nicknameToSubmit = nicknameToSubmit,
                mobileToSubmit = trimmedMobile.takeIf { isMobileChanged },
                smsCodeToSubmit = current.smsCode.takeIf { isMobileChanged },
                isChangingMobile = isChangingMobile,
                trimmedNickname = trimmedNickname,
                isMobileChanged = isMobileChanged,
                trimmedMobile = trimmedMobile,
            )
        }
    }

    /** Reads the cropped WebP, uploads it under user/avatar and returns its URL; null after a failure toast. */
    internal suspend fun resolveAvatarUrl(): String? {
        // A URL from an earlier successful upload is reused, so retrying a save after a later
        // failure does not upload again; a new crop clears it.
        state.value.uploadedAvatarUrl.takeIf(String::isNotBlank)?.let { return it }
        setState { copy(avatarUploadStage = AvatarUploadStage.Reading) }
        val bytes = runCatching { avatarImageStore.readBytes(state.value.avatarPreviewUri) }.getOrNull()
        // Unreadable bytes or a file over COMPRESSED_MAX_BYTES end the upload; saving is reset
        // here, so a caller only has to stop on null.
        if (bytes == null || bytes.size > AvatarUploadPolicy.COMPRESSED_MAX_BYTES) {
            setState { copy(saving = false, avatarUploadStage = AvatarUploadStage.Idle) }
            sendEffect(ProfileEditUiEffect.ShowToast(R.string.mine_profile_edit_avatar_upload_failed))
            return null
        }
        setState { copy(avatarUploadStage = AvatarUploadStage.Uploading) }
        val request = PresignedUploadRequest(
            moduleName = AVATAR_MODULE_NAME,
            resourcesType = AVATAR_RESOURCES_TYPE,
            fileName = fileNameGenerator.nextFileName(),
            fileType = AVATAR_FILE_TYPE,
        )
        // On success the URL is kept in state for the reuse check above; on failure saving and the
        // upload stage are reset before the toast.
        return when (val result = objectStorageRepository.uploadObject(request, ObjectUploadContent(bytes, AVATAR_CONTENT_TYPE))) {
            is AppResult.Success -> result.value.objectUrl.also { url -> setState { copy(uploadedAvatarUrl = url) } }
            is AppResult.Failure -> {
                setState { copy(saving = false, avatarUploadStage = AvatarUploadStage.Idle) }
                sendEffect(result.error.toAvatarUploadToastEffect())
                null
            }
        }
    }
}
