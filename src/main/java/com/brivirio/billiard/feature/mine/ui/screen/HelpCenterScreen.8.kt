package com.brivirio.billiard.feature.mine.ui.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivirio.billiard.core.data.repository.HelpContactInfo
import com.brivirio.billiard.core.data.repository.QuestionInfo
import com.brivirio.billiard.core.ui.theme.BilliardTheme

// 帮助中心顶部搜索框示例。
@Preview(name = "HelpHero-WithSearchKeyword", showBackground = true, backgroundColor = 0xFFF0FBFB)
@Composable
private fun PreviewHelpHeroWithSearchKeyword() {
    BilliardTheme { HelpHeroWithCategories("预约", {}, {}) }
}

// 帮助中心热门问题列表示例。
@Preview(name = "HelpCenter-Content", showBackground = true, backgroundColor = 0xFFF0FBFB, heightDp = 800)
@Composable
private fun PreviewHelpCenterContent() {
    BilliardTheme {
        val questions = previewHelpQuestions()
        // Arguments are positional, so their order must follow HelpCenterContent's parameter
        // order; the three false flags and five no-op callbacks keep the preview inert.
        HelpCenterContent(
            questions,
            "",
            "",
            false,
            false,
            false,
            previewHelpContact(),
            {},
            {},
            {},
            {},
            {},
        )
    }
}

// 帮助中心展开问题示例。
@Preview(name = "HelpCenter-ContentExpanded", showBackground = true, backgroundColor = 0xFFF0FBFB, heightDp = 800)
@Composable
private fun PreviewHelpCenterContentExpanded() {
    BilliardTheme {
        val questions = previewHelpQuestions()
        // The third argument must equal an id from previewHelpQuestions(); this expanded preview
        // depends on it matching the second sample, so renaming either id breaks the pairing.
        HelpCenterContent(
            questions,
            "",
            "preview_question_2",
            false,
            false,
            false,
            previewHelpContact(),
            {},
            {},
            {},
            {},
            {},
        )
    }
}

// 帮助中心空列表反馈示例。
@Preview(name = "HelpCenter-ContentEmpty", showBackground = true, backgroundColor = 0xFFF0FBFB)
@Composable
private fun PreviewHelpCenterContentEmpty() {
    BilliardTheme {
        // Both the question list and the contact info are empty here, unlike the search-empty
        // preview, which still passes a contact.
        HelpCenterContent(
            emptyList(),
            "",
            "",
            false,
            false,
            false,
            null,
            {},
            {},
            {},
            {},
            {},
        )
    }
}

// 帮助中心搜索无结果反馈示例。
@Preview(name = "HelpCenter-ContentSearchEmpty", showBackground = true, backgroundColor = 0xFFF0FBFB)
@Composable
private fun PreviewHelpCenterContentSearchEmpty() {
    BilliardTheme {
        // The list is passed already empty, so the keyword only drives the no-result wording; no
        // filtering happens here.
        HelpCenterContent(
            emptyList(),
            "不存在的问题",
            "",
            false,
            false,
            false,
            previewHelpContact(),
            {},
            {},
            {},
            {},
            {},
        )
    }
}

// 帮助中心收起问题项示例。
@Preview(name = "HelpQuestionItem-Collapsed", showBackground = true, backgroundColor = 0xFFF0FBFB)
@Composable
private fun PreviewHelpQuestionItemCollapsed() {
    BilliardTheme {
        // first() throws if the sample list is ever emptied.
        HelpQuestionItem(
            question = previewHelpQuestions().first(),
            expanded = false,
            onClick = {},
            modifier = Modifier.padding(16.dp),
        )
    }
}

// 帮助中心展开问题项示例。
@Preview(name = "HelpQuestionItem-Expanded", showBackground = true, backgroundColor = 0xFFF0FBFB)
@Composable
private fun PreviewHelpQuestionItemExpanded() {
    BilliardTheme {
        // Indexing [1] needs at least two sample questions; shrinking the sample list below two
        // makes this preview throw.
        HelpQuestionItem(
            question = previewHelpQuestions()[1],
            expanded = true,
            onClick = {},
            modifier = Modifier.padding(16.dp),
        )
    }
}

// 帮助中心完整人工客服说明示例。
@Preview(name = "HelpContactSection-WithHotline", showBackground = true, backgroundColor = 0xFFF0FBFB)
@Composable
private fun PreviewHelpContactSectionWithHotline() {
    BilliardTheme { HelpContactSection(contactInfo = previewHelpContact(), modifier = Modifier.padding(16.dp)) }
}

// 帮助中心缺少热线时的说明示例。
@Preview(name = "HelpContactSection-EmailOnly", showBackground = true, backgroundColor = 0xFFF0FBFB)
@Composable
private fun PreviewHelpContactSectionEmailOnly() {
    // A null hotline together with a blank service time leaves the email as the only contact shown
    // in this case.
    BilliardTheme { HelpContactSection(contactInfo = HelpContactInfo(hotline = null, serviceTime = "", email = "support@helpdesk.example"), modifier = Modifier.padding(16.dp)) }
}

// 预览用的示例问题。
private fun previewHelpQuestions(): List<QuestionInfo> = listOf(
    QuestionInfo(id = "preview_question_1", category = "account", categoryLabel = "账号登录", question = "如何修改登录密码？", simpleAnswer = "在账号管理页通过短信验证码重置。", fullAnswer = "进入「我的-设置-账号管理」，点击「修改密码」，验证已绑手机号后收到短信验证码，设置新密码即可。"),
    QuestionInfo(id = "preview_question_2", category = "booking", categoryLabel = "赛程预约", question = "预约的赛程开始前多久可以取消？", simpleAnswer = "赛前 30 分钟可取消。", fullAnswer = "在「我的-赛程预约」列表内对应场次点击取消即可；已开始的场次无法取消。"),
    QuestionInfo(id = "preview_question_3", category = "invite", categoryLabel = "邀请有礼", question = "邀请好友后奖励多久到账？", simpleAnswer = "好友完成首个任务后发放。", fullAnswer = "好友通过你的邀请码注册并完成后首个任务后，奖励会于 24 小时内发放到账户。")
)

// 预览用的示例客服信息。
private fun previewHelpContact(): HelpContactInfo = HelpContactInfo(hotline = "400-000-0000", serviceTime = "9:00—21:00", email = "support@helpdesk.example")
