package com.brivirio.billiard.auth
