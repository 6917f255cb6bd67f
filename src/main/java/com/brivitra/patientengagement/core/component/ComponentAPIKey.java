/*
 * Lists keys, one per feature component such as appointments, messaging, billing and deep linking;
 * the constants have no fields or methods, so each key is only its name and position.
 */
package com.brivitra.patientengagement.core.component;

/**
 * Renaming or reordering constants changes their name() and ordinal(), which matters to any code
 * that stores or compares them.
 */
public enum ComponentAPIKey {
    MyChartRef,
    MyChartNow,
    ShareEverywhere,
    ToDo,
    Questionnaires,
    QuestionnairesBridging,
    EducationWebView,
    Appointment,
    TrackMyHealth,
    HomePage,
    CareTeam,
    HappeningSoon,
    Authentication,
    ProblemList,
    Education,
    HealthSummaryBridging,
    PreventiveCare,
    TestResults,
    TestResultDetail,
    Medications,
    MedicationsBridging,
    HappyTogether,
    HappyTogetherOrgPopup,
    Application,
    DeepLinkManager,
    UpcomingOrders,
    Messages,
    NativeMessages,
    InfectionControl,
    WebUploadBridging,
    ContinuingCare,
    Billing,
    MyDocuments,
    Requests,
    Onboarding,
    Visits,
    WorkflowStep,
    Checklist
}
