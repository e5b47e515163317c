package com.brivirio.billiard.core.data.repository
