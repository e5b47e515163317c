package com.brivirio.billiard.feature.mine.ui.screen
