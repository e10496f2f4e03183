/*
 * Declares TeamMissionsResponse, a class with no properties or methods.
 */
package com.rallalix.goosechase.model.team_mission

class TeamMissionsResponse
