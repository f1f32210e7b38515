package ru.garlevel.dzin.api

/** Реакция на бухнулик: "going", "like" или "neutral". */
data class RespondBody(val reaction: String)
