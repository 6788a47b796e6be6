/*
 * Holds one date label, formatted MM/dd/yyyy by ProjectActivity, and the projects created on that
 * day; projects stays null until setProjects is called.
 */
package com.norremex.android.editing;

import java.util.ArrayList;

public class ProjectGroup
{	
	private String date = "";
	private ArrayList<VideoProject> projects = null;
	
	public ProjectGroup() {
		
	}
	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	
	public ArrayList<VideoProject> getProjects() {
		return projects;
	}
	public void setProjects(ArrayList<VideoProject> projects) {
		this.projects = projects;
	}

}
