/*
 * Declares TeamPatch, a class with no properties; StartTest sends one as the body of patchTeam.
 */
package com.rallalix.goosechase.model.team

class TeamPatch
