package com.brivirio.billiard.core.network.dto
