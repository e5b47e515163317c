package com.brivirio.billiard.feature.news.ui.vm
